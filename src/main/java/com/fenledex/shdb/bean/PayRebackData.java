/*
 * Holds the values returned by a payment request: agent and bill ids, a token, a grant type, an
 * out trade number, the submit reply and a type code. Each value sits behind its own getter and
 * setter.
 */
package com.fenledex.shdb.bean;

/**
 * 支付返回消息
 */

public class PayRebackData {

    private String agentBillId;
    private String agentId;
    private String tokenId;
    /**
     * An int code stored as given; nothing here checks its range.
     */
    private int grantType;
    private String outTradeNo;
    /**
     * The reply text is kept as received and never parsed here.
     */
    private String submitReturn;
    private int type;

    public String getAgentBillId() {
        return agentBillId;
    }

    public void setAgentBillId(String agentBillId) {
        this.agentBillId = agentBillId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public int getGrantType() {
        return grantType;
    }

    public void setGrantType(int grantType) {
        this.grantType = grantType;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getSubmitReturn() {
        return submitReturn;
    }

    public void setSubmitReturn(String submitReturn) {
        this.submitReturn = submitReturn;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
