/*
 * POST action to gifts/external that carries a game key and two external id lists. It builds its
 * request entity from those three fields and saves and restores them through readExternal and
 * writeExternal. It is marked with IPendingAction.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.IPendingAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.SendGiftExternalResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class SendGiftExternal extends AbsNetworkAction<SendGiftExternalRequestEntity>
		implements IPendingAction {

	List<String> fbUids;
	List<String> gUids;
	String key;

	/**
	 * Externalizable rebuilds a stored pending action through this constructor, then readExternal.
	 */
	public SendGiftExternal() {
	}

	public SendGiftExternal(String gameKey, List<String> uuidsFb, List<String> uuidsGg) {
		super("gifts/external", ActionMethod.POST,  SendGiftExternalResponseEntity.class);
		// The fields are set before initEntity because the anonymous builder reads them from this
		// instance when it creates the entity.
		this.key = gameKey;
		this.fbUids = uuidsFb;
		this.gUids = uuidsGg;
		initEntity(new IAction.RequestEntityBuilder<SendGiftExternalRequestEntity>() {
			private static final long serialVersionUID = 6128324927652124783L;

			@Override
			public SendGiftExternalRequestEntity initRequestEntityBuilder() {
				return new SendGiftExternalRequestEntity(key, fbUids, gUids);
			}
		});
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		// Reads the key and then the two lists, in the same order writeExternal writes them after
		// the base state. The casts to List are unchecked.
		key = (String) in.readObject();
		fbUids = (List<String>) in.readObject();
		gUids = (List<String>) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(key);
		out.writeObject(fbUids);
		out.writeObject(gUids);
	}

}
