/*
 * Describes the GET request for the gift type key attached to an external id.
 * CommonApiController.fetchGiftTypeForExternalId sets the source and the id, and getPath builds
 * the path from them. Both are serialized after the superclass state, so a restored action
 * rebuilds the same path.
 */
package co.midalor.sdk.internal.net.action.v2;

import co.midalor.sdk.internal.net.action.v2.pojo.GetGiftContentResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Gets the gift type key attached to an external id (such as a share request id) of a source:
 * GET "gift_content/{source}/{externalId}".
 */
public class GetGiftContent extends AbsNetworkAction<EmptyRequestEntity> {

    private static final String PATH = "gift_content/%s/%s";

    private String mSource;
    private String mExternalId;

    public GetGiftContent() {
        this(PATH);
    }

    public GetGiftContent(String path) {
        super(path, ActionMethod.GET, GetGiftContentResponseEntity.class);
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
        // Arguments follow the template, source before id: "facebook" and "42" give
        // "gift_content/facebook/42". DeleteGiftContent builds the same path for its DELETE.
        return String.format(PATH, mSource, mExternalId);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        // Read order matches the write order below; swapping the two reads would swap source and
        // id in the path.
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
