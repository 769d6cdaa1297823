package co.midalor.xmlscene.attr;

import android.util.Log;

import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

import java.util.HashMap;

/**
 * Maps XML attribute names to attribute classes. It knows id and size; the SDK adds or replaces
 * others with addAttribute. Names with no class stay plain XML values the builders read.
 */
public class XMLSceneAttributeFactory {
	private static final String TAG = "XMLSceneAttributeFactory";
	private static XMLSceneAttributeFactory instance;

	private final HashMap<String, Class<? extends IXMLSceneAttribute>> attributes = new HashMap<>();

	public static synchronized XMLSceneAttributeFactory getInstance() {
		if (instance == null) {
			instance = new XMLSceneAttributeFactory();
		}
		return instance;
	}

	private XMLSceneAttributeFactory() {
		attributes.put(XMLSceneGlobalConstants.ATTRIBUTE_ID, PIdAttribute.class);
		attributes.put(XMLSceneGlobalConstants.ATTRIBUTE_SIZE, PSizeAttribute.class);
	}

	/**
	 * An attribute added under a name already known replaces the earlier one.
	 */
	public synchronized void addAttribute(String attributeName, Class<? extends IXMLSceneAttribute> attributeClass) {
		attributes.put(attributeName, attributeClass);
	}

	/**
	 * A new attribute for the name, already given its value, or null when the name has no class
	 * or its class cannot be made.
	 */
	public IXMLSceneAttribute createAttribute(String attributeName, String value) {
		Class<? extends IXMLSceneAttribute> attributeClass;
		synchronized (this) {
			attributeClass = attributes.get(attributeName);
		}
		if (attributeClass == null) {
			return null;
		}
		try {
			IXMLSceneAttribute attribute = attributeClass.getDeclaredConstructor().newInstance();
			attribute.setupValue(value);
			return attribute;
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "Cannot create attribute " + attributeName, e);
			return null;
		}
	}
}
