package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.content.Context;
import android.text.Html;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveSharingManager;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.List;

/**
 * Recommends the game through the connect plugins: a tap on the "recommend" action shares the
 * subject and body (subject and htmlBody attributes, localized, the body as plain text) through
 * the sharing manager. With a pluginKeyName it shares through that plugin, which may let the user
 * pick the recipients; without one, with every ready plugin that can reach the contacts given to
 * setContacts.
 */
public class GameRecommendWidget extends AbsPWidgetBuilder {
	public static final String PEGASUS_XML_TAG = "game-recommend-widget";

	private String subject;
	private String htmlBody;
	private String pluginKeyName;
	private List<RaveContact> contacts;
	private RaveSharingManager.RaveShareRequestsListener listener;

	public GameRecommendWidget() {
		addOnTapListener("recommend", v -> recommend(v.getContext()));
	}

	/**
	 * The listener field is read when the result arrives; with no listener the result is dropped.
	 */
	public void recommend(Context context) {
		RaveAssetsContext assetsContext = RaveAssetsContext.getInstance();
		String localizedSubject = subject == null ? null : assetsContext.getString(context, subject).toString();
		String body = htmlBody == null ? null
				: Html.fromHtml(assetsContext.getString(context, htmlBody).toString()).toString();
		RaveSharingManager.RaveShareRequestsListener callback = (results, exception) -> {
			if (listener != null) {
				listener.onComplete(results, exception);
			}
		};
		if (pluginKeyName != null) {
			MidaLor.sharingManager.shareVia(pluginKeyName, contacts, localizedSubject, body, callback);
		} else {
			MidaLor.sharingManager.share(contacts, localizedSubject, body, callback);
		}
	}

	public void setListener(RaveSharingManager.RaveShareRequestsListener listener) {
		this.listener = listener;
	}

	/**
	 * The contacts to recommend the game to, or null.
	 */
	public void setContacts(List<RaveContact> contacts) {
		this.contacts = contacts;
	}

	public String getPluginKeyName() {
		return pluginKeyName;
	}

	public void setPluginKeyName(String pluginKeyName) {
		this.pluginKeyName = pluginKeyName;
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
