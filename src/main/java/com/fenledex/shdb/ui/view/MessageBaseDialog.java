/*
 * Shows a prize's name as the title and its description as the body, at 85% width. The tv_exit
 * button opens AwardDetailActivity for that product, and tv_cancel only dismisses. The constructor
 * keeps the strings, and onCreateView writes them into the views.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.fenledex.shdb.R;
import com.fenledex.shdb.activity.AwardDetailActivity;
import com.fenledex.shdb.util.UIUtils;
import com.fenledex.shdb.util.ViewFindUtils;

public class MessageBaseDialog extends BaseDialog {
private TextView tv_cancel;
private TextView tv_exit;
private TextView tv_title;
private TextView tv_content;
private String productId;
private String productName;
private String description;
	public MessageBaseDialog(Activity context,String productId,String productName,String description) {
		super(context);
		this.productId=productId;
		this.productName=productName;
		this.description=description;
	}

	@Override
	public View onCreateView() {
		this.widthScale(0.85f);
		
		View inflate = View.inflate(context, R.layout.dialog_main_base, null);
		
		tv_cancel=(TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
		tv_exit=(TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
		tv_title=(TextView) ViewFindUtils.find(inflate, R.id.tv_title);
		tv_content=(TextView) ViewFindUtils.find(inflate, R.id.tv_content);
		tv_exit.setText("立即前往");
		tv_cancel.setText("我再看看");
		// The title view is filled and made visible here, unlike the other dialogs that share this
		// layout.
		setTitle(productName);
		setContent(description);
		tv_title.setVisibility(View.VISIBLE);
		return inflate;
	}
	
	public void setContent(String string) {
		tv_content.setText(string);
	}
	
	public void setTitle(String string) {
		tv_title.setText(string);
	}

	public boolean setUiBeforShow() {
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent = new Intent();
				// productId must be a decimal integer string, or parseInt throws. It is sent as an
				// int extra under "ProductId".
				intent.putExtra("ProductId", Integer.parseInt(productId));
				intent.putExtra("boolean", true);//是否为返回跳转
				UIUtils.startActivity(AwardDetailActivity.class, intent);
			}
		});
		return super.cancel;
	}
}
