package com.valrabex.cssengine.attribute;

import com.valrabex.cssengine.ICSSAttribute;

/**
 * Marks a property that children inherit: a view with no rule of its own for it takes its
 * parent's computed value, as CSS does for color and the font properties.
 */
public interface ICSSInheritableAttribute extends ICSSAttribute {
}
