package com.fenledex.shdb.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.flyco.dialog.widget.base.BaseDialog;
import com.fenledex.shdb.R;
import com.fenledex.shdb.util.ConfigUtils;
import com.fenledex.shdb.util.ViewFindUtils;

/**
 * 版本更新提示: "立即更新" 打开新版本的下载地址 androidUrl
 */
public class UpdataApkBaseDialog extends BaseDialog {
	private TextView tv_cancel;
	private TextView tv_exit;
	private TextView tv_title;
	private TextView tv_content;

	public UpdataApkBaseDialog(Activity context) {
		super(context);
	}

	@Override
	public View onCreateView() {
		this.widthScale(0.85f);
		View inflate = View.inflate(context, R.layout.dialog_main_base, null);
		tv_cancel = (TextView) ViewFindUtils.find(inflate, R.id.tv_cancel);
		tv_exit = (TextView) ViewFindUtils.find(inflate, R.id.tv_exit);
		tv_title = (TextView) ViewFindUtils.find(inflate, R.id.tv_title);
		tv_content = (TextView) ViewFindUtils.find(inflate, R.id.tv_content);
		tv_title.setText("发现新版本" + ConfigUtils.get("androidVersion"));
		tv_content.setText(ConfigUtils.get("androidUrl"));
		tv_exit.setText("立即更新");
		tv_cancel.setText("以后再说");
		return inflate;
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
				String androidUrl = ConfigUtils.get("androidUrl");
				if (!TextUtils.isEmpty(androidUrl)) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(androidUrl)));
				}
			}
		});
		return super.cancel;
	}
}
