package co.midalor.xmlscene.constants;

/**
 * Names and keys shared by the scene parser, the builders and the SDK.
 */
public final class XMLSceneGlobalConstants {

	/**
	 * View tag key under which a built view keeps its XML id (a String). View.setTag(int, Object)
	 * takes only application-range keys (top byte 0x02 or more); this one lies in a type range
	 * aapt never hands out, so it meets no resource id.
	 */
	public static final int XML_SCENE_VIEW_ID_TAG_KEY = 0x7f7f0001;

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
