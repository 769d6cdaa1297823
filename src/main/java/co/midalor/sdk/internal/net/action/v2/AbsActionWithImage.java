package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base for an action that uploads an image. RaveServer sends it as a multipart form: the file at
 * getImageUrl (a path on the device, or "assets/..." for an asset) as the "picture" part, and each
 * top-level field of the request entity as a text part.
 */
public abstract class AbsActionWithImage<E> extends AbsNetworkAction<E> {

    private String mImageUrl;

    /**
     * Public no-argument constructor, which Externalizable requires.
     */
    public AbsActionWithImage() {
        this("");
    }

    public AbsActionWithImage(String path) {
        this(path, ActionMethod.POST);
    }

    public AbsActionWithImage(String path, ActionMethod method) {
        this(path, method, BaseResponseEntity.class);
    }

    public AbsActionWithImage(String path, ActionMethod method, Class<?> returnClass) {
        this(path, method, returnClass, ErrorEntity.class);
    }

    public AbsActionWithImage(String path, ActionMethod method, Class<?> returnClass, Class<?> errorClass) {
        super(path, method, returnClass, errorClass, ContentType.IMAGE);
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);
        mImageUrl = (String) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);
        output.writeObject(mImageUrl);
    }
}
