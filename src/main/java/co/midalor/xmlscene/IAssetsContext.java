package co.midalor.xmlscene;

import android.content.Context;
import android.graphics.Bitmap;

import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.InputStream;

/**
 * Source of the files a scene is built from: scene files, plain files, images and localized
 * strings. Each lookup returns null when nothing is found (getString returns its key).
 */
public interface IAssetsContext {

	/**
	 * A freshly parsed scene, ready to build, or null when the file is missing or unreadable.
	 */
	XMLSceneViewBuilder getXmlScene(Context context, String fileName);

	InputStream getFile(Context context, String fileName);

	Bitmap getImage(Context context, String fileName);

	/**
	 * The localized text for a key, or the key itself when there is none.
	 */
	CharSequence getString(Context context, CharSequence string);
}
