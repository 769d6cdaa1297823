/*
 * Describes the DELETE request that detaches a gift type key from an external id.
 * CommonApiController.detachGiftTypeForExternalId sets the source and the external id, getPath
 * fills them into the template, and both fields are written after the superclass state when the
 * action is serialized. The reply is parsed as DeleteGiftContentResponseEntity.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.DeleteGiftContentResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Detaches the gift type key attached to an external id of a source:
 * DELETE "gift_content/{source}/{externalId}"; the reply holds the key that was attached.
 */
public class DeleteGiftContent extends AbsNetworkAction<EmptyRequestEntity> {

    /**
     * Same template as GetGiftContent; only the DELETE method tells the two requests apart.
     */
    private static final String PATH = "gift_content/%s/%s";

    private String mSource;
    private String mExternalId;

    public DeleteGiftContent() {
        this(PATH);
    }

    public DeleteGiftContent(String path) {
        super(path, ActionMethod.DELETE, DeleteGiftContentResponseEntity.class);
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public void setExternalId(String externalId) {
        mExternalId = externalId;
    }

    public String getExternalId() {
        return mExternalId;
    }

    @Override
    public String getPath() {
        // Built from the PATH constant, not the constructor's path argument. Source comes first,
        // then external id: "facebook" and "123" give "gift_content/facebook/123", and an unset
        // field is formatted as "null".
        return String.format(PATH, mSource, mExternalId);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        mSource = (String) in.readObject();
        mExternalId = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeObject(mSource);
        out.writeObject(mExternalId);
    }
}
