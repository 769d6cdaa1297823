package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.IOnTapListenerProvider;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the SDK's widgets: an element whose look comes from its child elements in the scene
 * file and whose behaviour comes from the widget class. A single child is the widget's view; two
 * or more are placed in a PCustomLayout. onTap actions inside the widget are first looked up
 * among the widget's own listeners (addOnTapListener), then in the scene's provider.
 */
public abstract class AbsPWidgetBuilder extends AbsPViewBuilder<View> {

	private final HashMap<String, View.OnClickListener> onTapListeners = new HashMap<>();
	private BuildingResult previousBuildingResult;

	private final IOnTapListenerProvider widgetTapListenerProvider = new IOnTapListenerProvider() {
		private static final long serialVersionUID = -3807442177935187414L;

		@Override
		public View.OnClickListener getListenerByName(String actionName) {
			View.OnClickListener listener = onTapListeners.get(actionName);
			if (listener == null) {
				IOnTapListenerProvider outer = getOuterOnTapListenerProvider();
				if (outer != null) {
					listener = outer.getListenerByName(actionName);
				}
			}
			return listener;
		}
	};

	/**
	 * A second listener under the same action name replaces the first.
	 */
	public void addOnTapListener(String actionName, View.OnClickListener listener) {
		onTapListeners.put(actionName, listener);
	}

	@Override
	public IOnTapListenerProvider getOnTapListenerProvider() {
		return widgetTapListenerProvider;
	}

	private IOnTapListenerProvider getOuterOnTapListenerProvider() {
		return super.getOnTapListenerProvider();
	}

	/**
	 * Builds the child elements anew and returns the widget's view. The result of this build is
	 * kept (getPreviousBuildingResult) until the next one or resetPreviousBuildingResult.
	 */
	@Override
	protected View createNewView(Context context) {
		List<IXMLSceneConcreteViewBuilder<?>> children = getChildren();
		View parent = getParentView();
		ArrayList<BuildingResult> results = new ArrayList<>(children.size());
		View view;
		if (children.size() == 1) {
			BuildingResult childResult = children.get(0).build(context, this,
					parent instanceof ViewGroup ? (ViewGroup) parent : null);
			results.add(childResult);
			view = childResult.view;
		} else {
			PCustomLayout layout = new PCustomLayout(context);
			for (IXMLSceneConcreteViewBuilder<?> child : children) {
				BuildingResult childResult = child.build(context, this, layout);
				if (childResult != null && childResult.view != null) {
					layout.addView(childResult.view);
					results.add(childResult);
				}
			}
			view = layout;
		}
		previousBuildingResult = new BuildingResult(this, view, results);
		return view;
	}

	/**
	 * The children were built with the view in createNewView.
	 */
	@Override
	protected List<BuildingResult> buildChildren(Context context, View view) {
		if (previousBuildingResult == null) {
			return new ArrayList<>(0);
		}
		return previousBuildingResult.children;
	}

	/**
	 * The last build of this widget's children, or null.
	 */
	public BuildingResult getPreviousBuildingResult() {
		return previousBuildingResult;
	}

	/**
	 * Drops the last build, so the widget holds on to no views.
	 */
	public void resetPreviousBuildingResult() {
		previousBuildingResult = null;
	}
}
