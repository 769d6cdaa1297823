package co.midalor.xmlscene.constants;

import co.midalor.sdk.R;

/**
 * Names and keys shared by the scene parser, the builders and the SDK.
 */
public final class XMLSceneGlobalConstants {

	/**
	 * View tag key under which a built view keeps its XML id (a String): the SDK's
	 * xmlscene_view_id id resource, as View.setTag(int, Object) asks for.
	 */
	public static final int XML_SCENE_VIEW_ID_TAG_KEY = R.id.xmlscene_view_id;

	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_POSITION = "position";
	public static final String ATTRIBUTE_ON_TAP = "onTap";
	public static final String ATTRIBUTE_TEXT = "text";
	public static final String ATTRIBUTE_PLACEHOLDER = "placeholder";
	public static final String ATTRIBUTE_IMAGE = "image";

	public static final String TAG_LAYOUT = "layout";
	public static final String TAG_LABEL = "label";
	public static final String TAG_BUTTON = "button";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_TEXT_FIELD = "textfield";

	private XMLSceneGlobalConstants() {
	}
}
