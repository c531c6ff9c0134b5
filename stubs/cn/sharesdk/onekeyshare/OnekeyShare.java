// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): the share panel.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Shares the title, text and link through the system's share sheet. */
public class OnekeyShare {
	private String title;
	private String text;
	private String url;

	/** There is no SSO login here, so nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** The share sheet takes one link; setUrl's is sent. */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The share sheet sends text only. */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The share sheet has no comment field. */
	public void setComment(String comment) {
	}

	/** The share sheet has no site field. */
	public void setSite(String site) {
	}

	/** The share sheet has no site field. */
	public void setSiteUrl(String siteUrl) {
	}

	/** Opens the share sheet. */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		// Unlike ShareSDK's own platform panel, only the text and the link go out, joined by a
		// newline; a field never set shows as "null".
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
