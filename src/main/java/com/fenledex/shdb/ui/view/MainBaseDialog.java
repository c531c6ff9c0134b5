/*
 * A leave-confirmation dialog at 85% width with fixed texts. The tv_cancel button dismisses it and
 * finishes the hosting Activity. The tv_exit button only dismisses, which keeps the user on the
 * page.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.fenledex.shdb.R;
import com.fenledex.shdb.util.ViewFindUtils;

public class MainBaseDialog extends BaseDialog {
private TextView tv_cancel;
private TextView tv_exit;
private TextView tv_title;
private TextView tv_content;
/**
 * The Activity is kept so the cancel button can finish it.
 */
private Activity context;
	public MainBaseDialog(Activity context) {
		super(context);
		this.context=context;
	}

	@Override
	public View onCreateView() {
		this.widthScale(0.85f);
		View inflate = View.inflate(context, R.layout.dialog_main_base, null);
		
		tv_cancel=(TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
		tv_exit=(TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
		tv_title=(TextView) ViewFindUtils.find(inflate, R.id.tv_title);
		tv_content=(TextView) ViewFindUtils.find(inflate, R.id.tv_content);
		tv_exit.setText("继续逛逛");
		tv_cancel.setText("去意已决");
		tv_title.setVisibility(View.GONE);
		setContent("继续逛逛说不定有新发现！");
		return inflate;
	}
	
	/**
	 * Needs onCreateView to have run, because tv_content is created there.
	 */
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
				// Dismisses before finishing, so the dialog is closed before its Activity goes
				// away.
				dismiss();
				context.finish();
			}
		});
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return super.cancel;
	}
}
