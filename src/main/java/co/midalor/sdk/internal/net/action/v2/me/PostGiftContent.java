package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGiftContentRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

/**
 * Attaches a gift type to an external id (a share request id) of a source such as "facebook",
 * for as many recipients as count says. Whoever installs through that share later reads the gift
 * key back by the same source and id.
 */
public class PostGiftContent extends AbsNetworkAction<PostGiftContentRequestEntity> {

	private static final String PATH = "gift_content/%s/%s";

	String source;
	int count;
	String externalId;
	String giftTypeKey;

	/**
	 * Externalizable rebuilds the action through this constructor and then readExternal.
	 */
	public PostGiftContent() {
		super(PATH, ActionMethod.POST, BaseResponseEntity.class);
	}

	public PostGiftContent(String source, int count, String externalId, String giftTypeKey) {
		this();
		this.source = source;
		this.count = count;
		this.externalId = externalId;
		this.giftTypeKey = giftTypeKey;
		initEntity(new IAction.RequestEntityBuilder<PostGiftContentRequestEntity>() {
			private static final long serialVersionUID = -4283325920945376615L;

			@Override
			public PostGiftContentRequestEntity initRequestEntityBuilder() {
				return new PostGiftContentRequestEntity(giftTypeKey, count);
			}
		});
	}

	@Override
	public String getPath() {
		// Source "facebook" and id "r1" give "gift_content/facebook/r1".
		return String.format(Locale.US, PATH, source, externalId);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		source = (String) in.readObject();
		count = in.readInt();
		externalId = (String) in.readObject();
		giftTypeKey = (String) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(source);
		out.writeInt(count);
		out.writeObject(externalId);
		out.writeObject(giftTypeKey);
	}
}
