package co.midalor.xmlscene.attr;

import android.content.Context;

import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

/**
 * One attribute of a scene element. The parser creates it by name through
 * XMLSceneAttributeFactory and passes it the XML value; the builder of the element then calls it
 * at each step of a build.
 */
public interface IXMLSceneAttribute {

	/**
	 * Receives the attribute's value as written in the XML file.
	 */
	void setupValue(String value);

	/**
	 * Called once the element's view is built, before its builder's onFinishedBuild.
	 */
	void apply(BuildingResult buildingResult);

	/**
	 * Called for every attribute of the scene when the scene starts building, before any view
	 * exists.
	 */
	void apply(Context context, XMLSceneViewBuilder pegasusViewBuilder);

	/**
	 * Called just before the element's builder creates its view. parentViewBuilder is null for a
	 * builder built on its own.
	 */
	void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder parentViewBuilder,
			IXMLSceneConcreteViewBuilder viewBuilder);
}
