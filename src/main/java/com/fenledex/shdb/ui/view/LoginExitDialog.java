/*
 * A yes/no dialog built with the flyco BaseDialog that shows the caller's content text at 85% of
 * the screen width. onCreateView builds the views and fills the texts, and setUiBeforShow wires
 * the cancel button to dismiss.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.fenledex.shdb.R;
import com.fenledex.shdb.util.ViewFindUtils;

public class LoginExitDialog extends BaseDialog {
private TextView tv_cancel;
private TextView tv_exit;
private TextView tv_title;
private TextView tv_content;
private String content;
	/**
	 * The content is only stored here; it is written into the view when onCreateView runs.
	 */
	public LoginExitDialog(Activity context,String content) {
		super(context);
		this.content=content;
	}

	@Override
	public View onCreateView() {
		this.widthScale(0.85f);
		
		View inflate = View.inflate(context, R.layout.dialog_main_base, null);
		
		tv_cancel=(TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
		tv_exit=(TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
		tv_title=(TextView) ViewFindUtils.find(inflate, R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		tv_content=(TextView) ViewFindUtils.find(inflate, R.id.tv_content);
		tv_exit.setText("确定");
		tv_cancel.setText("取消");
		setTitle("");
		setContent(content);
		tv_title.setVisibility(View.VISIBLE);
		return inflate;
	}
	
	/**
	 * Writes to a view created in onCreateView, so it only works after that has run.
	 */
	public void setContent(String string) {
		tv_content.setText(string);
	}
	
	public void setTitle(String string) {
		tv_title.setText(string);
	}

	/**
	 * Only the cancel button gets a listener here. The return value is the cancel flag of the base
	 * class.
	 */
	public boolean setUiBeforShow() {
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return super.cancel;
	}
}
