/*
 * Shows a user's profile picture in the ImageView this widget builder produces. onFinishedBuild
 * keeps the built view, and setUser later loads the user's picture URL into it through the shared
 * Universal Image Loader instance, so setUser has an effect only after a build has finished.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.widget.ImageView;

import co.midalor.sdk.core.RaveUser;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UserProfilePictureWidget extends AbsPWidgetBuilder {
    private static final String TAG = UserProfilePictureWidget.class.getSimpleName();

    public static final String PEGASUS_XML_TAG = "user-profile-picture-widget";

    private ImageView profilePictureView;

    public void setUser(RaveUser user) {
        // Before any build, or when the built view was not an ImageView, the call does nothing.
        if (profilePictureView != null) {
            if (user.getPictureURL() == null || user.getPictureURL().isEmpty()) {
                profilePictureView.setImageBitmap(null);
            } else {
                ImageLoader.getInstance().displayImage(user.getPictureURL(),
                        profilePictureView);
            }
        }
    }

    @Override
    protected void onFinishedBuild(View newView) {
        super.onFinishedBuild(newView);

        if (newView instanceof ImageView) {
            profilePictureView = (ImageView) newView;
        } else {
            RaveLog.e(TAG, "Expected an ImageView as child of user-profile-picture-widget");
        }
    }
}
