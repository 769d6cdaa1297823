package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsActionWithImage;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PutMeResponseEntity;

/**
 * Uploads a new profile picture for the current user as a multipart form whose "picture" part is
 * the image at setImageUrl. The reply carries the updated user, as PutMe's does.
 */
public class PostMeProfileImageUpload extends AbsActionWithImage<EmptyRequestEntity> {

	private static final String PATH = "profile_image";

	public PostMeProfileImageUpload() {
		this(PATH);
	}

	public PostMeProfileImageUpload(String path) {
		super(path, ActionMethod.POST, PutMeResponseEntity.class);
	}

}
