package co.midalor.xmlscene;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewFactory;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads scene files. Each element becomes the builder XMLSceneViewFactory gives for its tag, each
 * attribute with a registered class an IXMLSceneAttribute; child elements become child builders.
 */
public class LayoutFactory {
	private static final String TAG = "LayoutFactory";

	/**
	 * The scene named xmlFileName as the assets context finds it, or null.
	 */
	public XMLSceneViewBuilder createViewBuilder(Context context, String xmlFileName, IAssetsContext assetsContext) {
		if (assetsContext == null) {
			return null;
		}
		return assetsContext.getXmlScene(context, xmlFileName);
	}

	/**
	 * Parses a scene file. An element with an unknown tag is logged and skipped with everything
	 * inside it. Returns null for a file with no (known) root element or that is not well formed.
	 */
	public static XMLSceneViewBuilder parse(Reader reader, IAssetsContext assetsContext) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			IXMLSceneConcreteViewBuilder<?> root = null;
			ArrayDeque<IXMLSceneConcreteViewBuilder<?>> open = new ArrayDeque<>();
			int skipDepth = 0;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					if (skipDepth > 0) {
						skipDepth++;
						continue;
					}
					IXMLSceneConcreteViewBuilder<?> builder = createBuilder(parser, assetsContext);
					if (builder == null) {
						Log.w(TAG, "Skipping element <" + parser.getName() + ">");
						skipDepth = 1;
						continue;
					}
					if (root == null) {
						root = builder;
					} else {
						open.peek().addChild(builder);
					}
					open.push(builder);
				} else if (event == XmlPullParser.END_TAG) {
					if (skipDepth > 0) {
						skipDepth--;
					} else if (!open.isEmpty()) {
						open.pop();
					}
				}
			}
			return root == null ? null : new XMLSceneViewBuilder(root, assetsContext);
		} catch (XmlPullParserException | IOException e) {
			Log.e(TAG, "Error parsing scene: " + e.getMessage(), e);
			return null;
		}
	}

	private static IXMLSceneConcreteViewBuilder<?> createBuilder(XmlPullParser parser, IAssetsContext assetsContext) {
		String tagName = parser.getName();
		IXMLSceneConcreteViewBuilder<?> builder = XMLSceneViewFactory.getInstance().createBuilder(tagName);
		if (builder == null) {
			return null;
		}
		builder.setXMLTagName(tagName);
		builder.setAssetsContext(assetsContext);

		HashMap<String, String> xmlAttributes = new HashMap<>();
		ArrayList<IXMLSceneAttribute> attributes = new ArrayList<>();
		XMLSceneAttributeFactory attributeFactory = XMLSceneAttributeFactory.getInstance();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			String name = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			xmlAttributes.put(name, value);
			IXMLSceneAttribute attribute = attributeFactory.createAttribute(name, value);
			if (attribute != null) {
				attributes.add(attribute);
			}
		}
		builder.setXMLAttributes(xmlAttributes);
		builder.addAttributes(attributes);
		return builder;
	}
}
