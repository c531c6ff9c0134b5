/*
 * A dialog that shows a chest's name and an exchange summary built from the user's points, the
 * chest's cost and its explanation. It is built on the Flyco BaseDialog hooks: onCreateView
 * inflates the layout and fills the text, then setUiBeforShow wires the two buttons. Callers
 * register an OnClick to hear about confirmation.
 */
package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.flyco.animation.Attention.Swing;
import com.flyco.dialog.widget.base.BaseDialog;
import com.fenledex.shdb.R;
import com.fenledex.shdb.bean.IRData;
import com.fenledex.shdb.util.ViewFindUtils;

public class CustomBaseDialog extends BaseDialog {
	private OnClick click;
	private TextView tv_cancel;
	private TextView tv_exit;
	private TextView tv_title;
	private TextView tv_content;
	private IRData irData;
	private String userPoints;
	private String thatChestExplain;

	public CustomBaseDialog(Activity context, IRData irData, String userPoints, String thatChestExplain) {
		super(context);
		this.irData = irData;
		this.userPoints = userPoints;
		this.thatChestExplain = thatChestExplain;
	}

	@Override
	public View onCreateView() {
		// Sets the dialog width to 85% of the base dialog's reference width.
		widthScale(0.85f);
		showAnim(new Swing());
		View inflate = View.inflate(context, R.layout.dialog_custom_base, null);
		tv_cancel = (TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
		tv_exit = (TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
		tv_title = (TextView) ViewFindUtils.find(inflate, R.id.tv_title);
		tv_content = (TextView) ViewFindUtils.find(inflate, R.id.tv_content);
		// Concatenating with "" turns a null chestName into the text "null" instead of throwing.
		setTitle(irData.chestName + "");
		setContent("宝箱说明:" + thatChestExplain + "\n您的积分:" + userPoints + " 兑换" + irData.chestName + "需要" + irData.chestPoints + "积分");
		return inflate;
	}

	/**
	 * Works only after onCreateView has assigned tv_content. Before that, the field is null.
	 */
	public void setContent(String content) {
		tv_content.setText(content);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	@Override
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
				if (click != null) {
					// The listener receives index 1 for the exit/confirm button. Cancel only
					// dismisses and never calls it.
					click.setOnclick(1);
				}

			}
		});
		return cancel;
	}

	public void onClick(OnClick click) {
		this.click = click;
	}

	/**
	 * Shows an SVProgressHUD error whose GradientCancel mask lets a tap dismiss it.
	 */
	protected void showCodeErr(String msg) {
		SVProgressHUD.showErrorWithStatus(context, msg, SVProgressHUD.SVProgressHUDMaskType.GradientCancel);
	}

	public interface OnClick {
		void setOnclick(int index);
	}
}
