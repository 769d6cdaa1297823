package co.midalor.xmlscene.view;

import android.util.Log;

import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.view.impl.PButtonBuilder;
import co.midalor.xmlscene.view.impl.PImageBuilder;
import co.midalor.xmlscene.view.impl.PLabelBuilder;
import co.midalor.xmlscene.view.impl.PRelativeLayoutBuilder;
import co.midalor.xmlscene.view.impl.PTextFieldBuilder;

import java.util.HashMap;

/**
 * Maps element tags to builder classes and makes a new builder for each element parsed. It knows
 * layout, label, button, image and textfield; the SDK adds its widgets with addBuilder.
 */
public class XMLSceneViewFactory {
	private static final String TAG = "XMLSceneViewFactory";
	private static XMLSceneViewFactory instance;

	private final HashMap<String, Class<? extends IXMLSceneConcreteViewBuilder>> builders = new HashMap<>();

	public static synchronized XMLSceneViewFactory getInstance() {
		if (instance == null) {
			instance = new XMLSceneViewFactory();
		}
		return instance;
	}

	private XMLSceneViewFactory() {
		builders.put(XMLSceneGlobalConstants.TAG_LAYOUT, PRelativeLayoutBuilder.class);
		builders.put(XMLSceneGlobalConstants.TAG_LABEL, PLabelBuilder.class);
		builders.put(XMLSceneGlobalConstants.TAG_BUTTON, PButtonBuilder.class);
		builders.put(XMLSceneGlobalConstants.TAG_IMAGE, PImageBuilder.class);
		builders.put(XMLSceneGlobalConstants.TAG_TEXT_FIELD, PTextFieldBuilder.class);
	}

	/**
	 * A builder added under a tag already known replaces the earlier one.
	 */
	public synchronized void addBuilder(String tagName, Class<? extends IXMLSceneConcreteViewBuilder> builderClass) {
		builders.put(tagName, builderClass);
	}

	/**
	 * A new builder (made with its no-argument constructor) for the tag, or null when the tag is
	 * unknown or its class cannot be made.
	 */
	public IXMLSceneConcreteViewBuilder<?> createBuilder(String tagName) {
		Class<? extends IXMLSceneConcreteViewBuilder> builderClass;
		synchronized (this) {
			builderClass = builders.get(tagName);
		}
		if (builderClass == null) {
			return null;
		}
		try {
			return builderClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "Cannot create builder for <" + tagName + ">", e);
			return null;
		}
	}
}
