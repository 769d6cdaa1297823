package co.midalor.xmlscene.view;

import android.content.Context;
import android.view.ViewGroup;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;

/**
 * One parsed scene file: the builder of its root element (holding the whole element tree) and the
 * assets context it was read from.
 */
public class XMLSceneViewBuilder {
	private final IXMLSceneConcreteViewBuilder<?> rootViewBuilder;
	private final IAssetsContext assetsContext;

	public XMLSceneViewBuilder(IXMLSceneConcreteViewBuilder<?> rootViewBuilder, IAssetsContext assetsContext) {
		this.rootViewBuilder = rootViewBuilder;
		this.assetsContext = assetsContext;
	}

	public IXMLSceneConcreteViewBuilder<?> getRootViewBuilder() {
		return rootViewBuilder;
	}

	public IAssetsContext getAssetsContext() {
		return assetsContext;
	}

	/**
	 * Lets every attribute of the scene act on the scene first, then builds the root element with
	 * parentBuilder as its parent (its onTap provider serves the scene). The root view is not
	 * added to rootView.
	 */
	public BuildingResult build(Context context, IXMLSceneConcreteViewBuilder<?> parentBuilder, ViewGroup rootView) {
		applySceneAttributes(context, rootViewBuilder);
		return rootViewBuilder.build(context, parentBuilder, rootView);
	}

	private void applySceneAttributes(Context context, IXMLSceneConcreteViewBuilder<?> builder) {
		for (IXMLSceneAttribute attribute : builder.getAttributes()) {
			attribute.apply(context, this);
		}
		for (IXMLSceneConcreteViewBuilder<?> child : builder.getChildren()) {
			applySceneAttributes(context, child);
		}
	}
}
