package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Recommends the game by email: a tap on the "recommend" action opens the user's email app with
 * the subject and HTML body set by the subject and htmlBody attributes, both localized. The user
 * picks the recipients there.
 */
public class EmailRecommendWidget extends AbsPWidgetBuilder {
	private static final String TAG = EmailRecommendWidget.class.getSimpleName();
	public static final String PEGASUS_XML_TAG = "email-recommend-widget";

	private String subject;
	private String htmlBody;

	public EmailRecommendWidget() {
		addOnTapListener("recommend", v -> sendEmail(v.getContext()));
	}

	/**
	 * Without an email app the attempt is only logged.
	 */
	public void sendEmail(Context context) {
		RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, assetsContext.getString(context, subject).toString());
		}
		if (htmlBody != null) {
			String body = assetsContext.getString(context, htmlBody).toString();
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			RaveLog.e(TAG, "No email app to recommend with", e);
		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getHtmlBody() {
		return htmlBody;
	}

	public void setHtmlBody(String htmlBody) {
		this.htmlBody = htmlBody;
	}
}
