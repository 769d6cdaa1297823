package co.midalor.xmlscene.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import co.midalor.xmlscene.IAssetsContext;
import co.midalor.xmlscene.constants.XMLSceneGlobalConstants;

/**
 * Builds an "image" element: an ImageView showing the image its image attribute names, loaded
 * through the assets context. Without one (or a missing image) the view stays empty.
 */
public class PImageBuilder extends AbsPViewBuilder<ImageView> {

	@Override
	protected ImageView createNewView(Context context) {
		return new ImageView(context);
	}

	@Override
	protected void setupView(Context context, ImageView view) {
		String image = getXMLAttribute(XMLSceneGlobalConstants.ATTRIBUTE_IMAGE);
		IAssetsContext assetsContext = getAssetsContext();
		if (TextUtils.isEmpty(image) || assetsContext == null) {
			return;
		}
		Bitmap bitmap = assetsContext.getImage(context, image);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
