package co.midalor.sdk.internal.net.action.v2.me.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The data of a send gift or request gift reply: the uuids of the users it reached, and one failure
 * with its reason for each user it did not.
 */
public class ContainerForSendOrRequestGiftResponseEntity implements Serializable {

	private static final long serialVersionUID = -2081537415964707357L;

	/**
	 * A user the gift or request did not reach, and why.
	 */
	public static class SendGiftFailure implements Serializable {

		private static final long serialVersionUID = 4636312467113296518L;

		public String uuid;

		public String msg;

		@Override
		public String toString() {
			return "SendGiftFailure [uuid=" + uuid + ", msg=" + msg + "]";
		}
	}

	public List<String> succeeded;

	public List<SendGiftFailure> failed;

	@Override
	public String toString() {
		return "ContainerForSendOrRequestGiftResponseEntity [succeeded=" + succeeded + ", failed=" + failed + "]";
	}
}
