/*
 * Read-only product detail for one round: ids, period, names, price and count, two image lists and
 * two status fields.
 */
package com.fenledex.shdb.bean;

import java.util.List;

/**
 * 商品详情 (spellbuyProductJSON of product/details, product/newestDetails); spellbuyEndTime is epoch ms
 */
public class GoodsDetails {
	private int spellbuyProductId;
	private int fkProductId;
	/**
	 * A long because epoch milliseconds exceed the int range; for example, 1,500,000,000,000 is
	 * far above 2,147,483,647.
	 */
	private long spellbuyEndTime;
	private int productPeriod;
	private String productName;
	private String productTitle;
	/**
	 * Price and count stay strings, so callers must parse them before any arithmetic.
	 */
	private String spellbuyPrice;
	private String spellbuyCount;
	private String spellbuyStartDate;
	private String headImage;
	private List<String> imageList;
	private List<String> productDetailUrl;
	/**
	 * spStatus is a string here, while LuckyPageListData holds the same key as an int.
	 */
	private String spStatus;
	private String status;
	private String productDetail;

	public int getSpellbuyProductId() {
		return spellbuyProductId;
	}

	public int getFkProductId() {
		return fkProductId;
	}

	public long getSpellbuyEndTime() {
		return spellbuyEndTime;
	}

	public int getProductPeriod() {
		return productPeriod;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductTitle() {
		return productTitle;
	}

	public String getSpellbuyPrice() {
		return spellbuyPrice;
	}

	public String getSpellbuyCount() {
		return spellbuyCount;
	}

	public String getSpellbuyStartDate() {
		return spellbuyStartDate;
	}

	public String getHeadImage() {
		return headImage;
	}

	public List<String> getImageList() {
		return imageList;
	}

	public List<String> getProductDetailUrl() {
		return productDetailUrl;
	}

	public String getSpStatus() {
		return spStatus;
	}

	public String getStatus() {
		return status;
	}

	public String getProductDetail() {
		return productDetail;
	}
}
