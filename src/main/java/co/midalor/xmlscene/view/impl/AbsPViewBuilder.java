package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midalor.sdk.ui.xmlscene.RaveXMLSceneUtils;
import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the element builders. A build runs: attributes' onPreBuildView, createNewView,
 * layout params from size and position, setupView, the element name added as a CSS selector, the
 * onTap action, the children, attributes' apply, then onFinishedBuild.
 */
public abstract class AbsPViewBuilder<T extends View> implements IXMLSceneConcreteViewBuilder<T> {
	private static final String TAG = "AbsPViewBuilder";

	private final ArrayList<IXMLSceneAttribute> attributes = new ArrayList<>();
	private final ArrayList<IXMLSceneConcreteViewBuilder<?>> children = new ArrayList<>();
	private Map<String, String> xmlAttributes = new HashMap<>();
	private String xmlTagName;
	private String id;
	private PSizeDimension width;
	private PSizeDimension height;
	private IOnTapListenerProvider onTapListenerProvider;
	private IAssetsContext assetsContext;
	private IXMLSceneConcreteViewBuilder<?> parentBuilder;
	private ViewGroup parentView;

	/**
	 * Creates the bare view; the rest of the build sets it up.
	 */
	protected abstract T createNewView(Context context);

	/**
	 * Sets the view up from this element's XML attributes. Does nothing here.
	 */
	protected void setupView(Context context, T view) {
	}

	/**
	 * Called last in a build, with the view just built.
	 */
	protected void onFinishedBuild(View newView) {
	}

	@Override
	public IXMLSceneConcreteViewBuilder<T> addAttributes(Collection<IXMLSceneAttribute> attributes) {
		if (attributes != null) {
			this.attributes.addAll(attributes);
		}
		return this;
	}

	@Override
	public Collection<IXMLSceneAttribute> getAttributes() {
		return attributes;
	}

	@Override
	public void setXMLAttributes(Map<String, String> xmlAttributes) {
		this.xmlAttributes = xmlAttributes == null ? new HashMap<String, String>() : xmlAttributes;
	}

	@Override
	public String getXMLAttribute(String name) {
		return xmlAttributes.get(name);
	}

	@Override
	public void setXMLTagName(String tagName) {
		this.xmlTagName = tagName;
	}

	@Override
	public String getXMLTagName() {
		return xmlTagName;
	}

	@Override
	public void addChild(IXMLSceneConcreteViewBuilder<?> child) {
		children.add(child);
	}

	@Override
	public List<IXMLSceneConcreteViewBuilder<?>> getChildren() {
		return children;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setWidth(PSizeDimension width) {
		this.width = width;
	}

	@Override
	public void setHeight(PSizeDimension height) {
		this.height = height;
	}

	@Override
	public PSizeDimension getWidth() {
		return width;
	}

	@Override
	public PSizeDimension getHeight() {
		return height;
	}

	@Override
	public void setOnTapListenerProvider(IOnTapListenerProvider provider) {
		this.onTapListenerProvider = provider;
	}

	/**
	 * Its own provider if one was set, otherwise the parent builder's (from the last build).
	 */
	@Override
	public IOnTapListenerProvider getOnTapListenerProvider() {
		if (onTapListenerProvider != null) {
			return onTapListenerProvider;
		}
		return parentBuilder == null ? null : parentBuilder.getOnTapListenerProvider();
	}

	@Override
	public void setAssetsContext(IAssetsContext assetsContext) {
		this.assetsContext = assetsContext;
	}

	@Override
	public IAssetsContext getAssetsContext() {
		return assetsContext;
	}

	public IXMLSceneConcreteViewBuilder<?> getParentBuilder() {
		return parentBuilder;
	}

	/**
	 * The view group this builder's view was built for (null when built on its own).
	 */
	public View getParentView() {
		return parentView;
	}

	@Override
	public BuildingResult build(Context context, IXMLSceneConcreteViewBuilder<?> parentBuilder, ViewGroup parentView) {
		this.parentBuilder = parentBuilder;
		this.parentView = parentView;

		for (IXMLSceneAttribute attribute : attributes) {
			attribute.onPreBuildView(context, parentBuilder, this);
		}

		T view = createNewView(context);
		setupLayoutParams(context, view);
		setupView(context, view);
		if (!TextUtils.isEmpty(xmlTagName)) {
			// The element name is the plain selector the CSS engine matches, e.g. "label".
			RaveXMLSceneUtils.addCssSelector(view, xmlTagName);
		}
		setupOnTap(view);

		BuildingResult result = new BuildingResult(this, view, buildChildren(context, view));
		for (IXMLSceneAttribute attribute : attributes) {
			attribute.apply(result);
		}
		onFinishedBuild(view);
		return result;
	}

	/**
	 * Builds the children into the view when it is a view group. Children of any other view are
	 * logged and left out.
	 */
	protected List<BuildingResult> buildChildren(Context context, T view) {
		ArrayList<BuildingResult> results = new ArrayList<>(children.size());
		if (children.isEmpty()) {
			return results;
		}
		if (!(view instanceof ViewGroup)) {
			Log.w(TAG, "<" + xmlTagName + "> cannot hold child elements; they are skipped");
			return results;
		}
		ViewGroup group = (ViewGroup) view;
		for (IXMLSceneConcreteViewBuilder<?> child : children) {
			BuildingResult childResult = child.build(context, this, group);
			if (childResult != null && childResult.view != null) {
				group.addView(childResult.view);
				results.add(childResult);
			}
		}
		return results;
	}

	/**
	 * Starts from the view's own layout params when they are PCustomLayout's (a widget's view may
	 * come with its child's); width and height default to wrapping the content. size replaces
	 * width and height, position="{x,y}" (design units) sets the offsets in the parent.
	 */
	private void setupLayoutParams(Context context, View view) {
		PCustomLayout.LayoutParams params;
		if (view.getLayoutParams() instanceof PCustomLayout.LayoutParams) {
			params = (PCustomLayout.LayoutParams) view.getLayoutParams();
		} else {
			params = new PCustomLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (width != null) {
			params.width = width.toPixels(context);
		}
		if (height != null) {
			params.height = height.toPixels(context);
		}
		String position = getXMLAttribute(XMLSceneGlobalConstants.ATTRIBUTE_POSITION);
		if (!TextUtils.isEmpty(position)) {
			try {
				float[] xy = XMLSceneUtils.parsePair(position);
				params.leftMargin = Math.round(XMLSceneUtils.scaleValue(context, xy[0]));
				params.topMargin = Math.round(XMLSceneUtils.scaleValue(context, xy[1]));
			} catch (NumberFormatException e) {
				Log.w(TAG, "Bad position value: " + position);
			}
		}
		view.setLayoutParams(params);
	}

	/**
	 * The action is looked up at each tap, so listeners added after the build still count. An
	 * action nobody provides does nothing.
	 */
	private void setupOnTap(View view) {
		final String action = getXMLAttribute(XMLSceneGlobalConstants.ATTRIBUTE_ON_TAP);
		if (TextUtils.isEmpty(action)) {
			return;
		}
		final IOnTapListenerProvider provider = getOnTapListenerProvider();
		view.setOnClickListener(v -> {
			View.OnClickListener listener = provider == null ? null : provider.getListenerByName(action);
			if (listener != null) {
				listener.onClick(v);
			} else {
				Log.w(TAG, "No listener for onTap action " + action);
			}
		});
	}

	/**
	 * The XML attribute's value, localized through the assets context when there is one; null
	 * when the element does not have it.
	 */
	protected CharSequence getLocalizedXMLAttribute(Context context, String name) {
		String value = getXMLAttribute(name);
		if (value == null || assetsContext == null) {
			return value;
		}
		return assetsContext.getString(context, value);
	}

	protected void setupText(Context context, TextView view) {
		CharSequence text = getLocalizedXMLAttribute(context, XMLSceneGlobalConstants.ATTRIBUTE_TEXT);
		if (text != null) {
			view.setText(text);
		}
	}
}
