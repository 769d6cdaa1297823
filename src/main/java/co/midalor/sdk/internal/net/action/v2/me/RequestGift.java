package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.RequestGiftResponseEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendOrRequestGiftRequestEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Asks the given users for a gift of one gift type. The body has the same shape as SendGift's; the
 * reply lists the users who got the request and, with a reason each, those who did not.
 */
public class RequestGift extends AbsNetworkAction<SendOrRequestGiftRequestEntity> {

	private static final String PATH = "requests";

	String giftTypeId;
	String giftTypeKey;
	List<String> userUuids;

	/**
	 * Externalizable rebuilds the action through this constructor and then readExternal.
	 */
	public RequestGift() {
		super(PATH, ActionMethod.POST, RequestGiftResponseEntity.class);
	}

	/**
	 * The gift type is named by its id or by its key; the other one may be null.
	 */
	public RequestGift(String giftTypeId, String giftTypeKey, List<String> userUuids) {
		this();
		this.giftTypeId = giftTypeId;
		this.giftTypeKey = giftTypeKey;
		this.userUuids = userUuids;
		initEntity(new IAction.RequestEntityBuilder<SendOrRequestGiftRequestEntity>() {
			private static final long serialVersionUID = 2748133903186151063L;

			@Override
			public SendOrRequestGiftRequestEntity initRequestEntityBuilder() {
				return new SendOrRequestGiftRequestEntity(giftTypeId, giftTypeKey, userUuids);
			}
		});
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		giftTypeId = (String) in.readObject();
		giftTypeKey = (String) in.readObject();
		userUuids = (List<String>) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(giftTypeId);
		out.writeObject(giftTypeKey);
		out.writeObject(userUuids);
	}
}
