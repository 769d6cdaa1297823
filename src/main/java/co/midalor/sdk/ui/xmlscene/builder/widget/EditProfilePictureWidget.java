/*
 * Lets the user pick a gallery image and turns it into a local file for the profile picture. A tap
 * on "changePicture" starts the picker through the scene context, so setSceneContext must be
 * called first. The host must forward its activity result to onActivityResult. That method loads
 * the chosen image, saves it as a JPEG temp file and gives the path to the listener. The host then
 * passes that path to uploadPhoto, which pushes it through the users manager.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveNoNetworkException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditProfilePictureWidget extends AbsPWidgetBuilder {
	private static final String TAG = EditProfilePictureWidget.class.getSimpleName();
	public static final String PEGASUS_XML_TAG = "edit-profile-picture-widget";
	/**
	 * Request code that links the picker's result back to this widget. onActivityResult ignores
	 * every other code.
	 */
	public static final int GET_PROFILE_PICTURE = 33645;

	/**
	 * Called on both the no-network path and the saved-file path without a null check, so it must
	 * be set before a tap.
	 */
	private ProfilePictureListener listener;

	private RaveSceneContext sceneContext;

	public interface ProfilePictureListener {
		void profilePictureSelected(String path);
		void onError(RaveException e);
	}

	public EditProfilePictureWidget() {
		addOnTapListener("changePicture", v -> {
			// Start picture picker intent
			if (sceneContext != null && MidaLor.isNetworkAvailable()) {
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				sceneContext.startActivityForResult(i, GET_PROFILE_PICTURE);
			} else if (sceneContext != null) {
				listener.onError(new RaveNoNetworkException("RSNoInternetConnectionErrorStr"));
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		if (requestCode == GET_PROFILE_PICTURE) {
			// Make sure the request was successful
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Load image
				ImageLoader.getInstance().loadImage(data.getDataString(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						if (bitmap == null) {
							RaveLog.w(TAG, "Bitmap is null");
							return;
						}
						// Save image to file
						try {
							// The temp file goes in the default temporary directory under a
							// generated name starting with "IMG_" and ending ".jpg". getPath on
							// its file URI gives the path that is written and reported.
							File mediaFile = File.createTempFile("IMG_", ".jpg");
							Uri tempUri = Uri.fromFile(mediaFile);
							String tempFilePath = tempUri.getPath();
							FileOutputStream fos = new FileOutputStream(tempFilePath);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							// Quality 100 is the highest JPEG setting. Closing the buffered stream
							// flushes it and closes the file stream, so the file is complete
							// before the listener receives the path.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
							bos.close();

							listener.profilePictureSelected(tempFilePath);
						} catch (IOException e) {
							// A write failure is only logged, and the listener hears nothing.
							RaveLog.e(TAG, e.getMessage(), e);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}
	}

	/**
	 * Uploads the profile photo as the current user's profile picture
	 * @param path Absolute path to the image file
	 * @param completionListener Callback for completion
	 */
	public void uploadPhoto(String path, RaveCompletionListener completionListener) {
		RaveLog.i(TAG, "Uploading photo at path " + path);
		// A null or empty path returns without invoking completionListener.
		if (path != null && !path.isEmpty()) {
			MidaLor.usersManager.pushProfilePicture(path, completionListener);
		}
	}

	public void setListener(ProfilePictureListener listener) {
		this.listener = listener;
	}

	public void setSceneContext(RaveSceneContext context) {
		this.sceneContext = context;
	}

}
