package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Builds the view of one scene element, then the views of its child elements. XMLSceneViewFactory
 * creates one per element tag.
 */
public interface IXMLSceneConcreteViewBuilder<T extends View> {

	/**
	 * Adds the element's attributes; they act in collection order, so a later one wins.
	 */
	IXMLSceneConcreteViewBuilder<T> addAttributes(Collection<IXMLSceneAttribute> attributes);

	Collection<IXMLSceneAttribute> getAttributes();

	/**
	 * All attributes as written in the XML element, including those with no registered
	 * IXMLSceneAttribute (such as text or onTap), which the builders read themselves.
	 */
	void setXMLAttributes(Map<String, String> xmlAttributes);

	String getXMLAttribute(String name);

	void setXMLTagName(String tagName);

	String getXMLTagName();

	void addChild(IXMLSceneConcreteViewBuilder<?> child);

	List<IXMLSceneConcreteViewBuilder<?>> getChildren();

	void setId(String id);

	String getId();

	void setWidth(PSizeDimension width);

	void setHeight(PSizeDimension height);

	PSizeDimension getWidth();

	PSizeDimension getHeight();

	void setOnTapListenerProvider(IOnTapListenerProvider provider);

	/**
	 * The provider this builder and its children resolve onTap actions with.
	 */
	IOnTapListenerProvider getOnTapListenerProvider();

	void setAssetsContext(IAssetsContext assetsContext);

	IAssetsContext getAssetsContext();

	/**
	 * Builds this element's view and those of its children. The view is not added to parentView;
	 * the parent builder (or the caller, for the root) adds it.
	 */
	BuildingResult build(Context context, IXMLSceneConcreteViewBuilder<?> parentBuilder, ViewGroup parentView);
}
