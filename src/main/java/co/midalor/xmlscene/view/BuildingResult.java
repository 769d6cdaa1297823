package co.midalor.xmlscene.view;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * What one builder built: its view, the builder itself and the results of its children, forming
 * a tree that mirrors the scene file.
 */
public class BuildingResult {
	public final View view;
	public final IXMLSceneConcreteViewBuilder<?> builder;
	public final List<BuildingResult> children;

	public BuildingResult(IXMLSceneConcreteViewBuilder<?> builder, View view, List<BuildingResult> children) {
		this.builder = builder;
		this.view = view;
		this.children = children == null ? new ArrayList<BuildingResult>(0) : children;
	}

	/**
	 * Every builder in this tree whose XML id is the given one, in depth-first order.
	 */
	public Collection<IXMLSceneConcreteViewBuilder> findBuildersById(String id) {
		ArrayList<IXMLSceneConcreteViewBuilder> out = new ArrayList<>();
		collectBuildersById(id, out);
		return out;
	}

	private void collectBuildersById(String id, Collection<IXMLSceneConcreteViewBuilder> out) {
		if (builder != null && TextUtils.equals(id, builder.getId())) {
			out.add(builder);
		}
		for (BuildingResult child : children) {
			child.collectBuildersById(id, out);
		}
	}
}
