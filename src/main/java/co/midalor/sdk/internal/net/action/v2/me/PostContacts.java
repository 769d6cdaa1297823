/*
 * POST action for contacts whose request path and saved state depend on a ContactsSource that is
 * set after construction. Three nested builders each create their own request entity type (plain
 * lists, a Facebook token, or a Google token with an app uuid), and their chained setters write
 * into it. The source must be set before getPath runs. During externalization it is written and
 * read after the base class state.
 */
package co.midalor.sdk.internal.net.action.v2.me;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.action.v2.enums.ContactsSource;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.GoogleEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostFacebookContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.me.pojo.PostGoogleContactsRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.App;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * Posts contacts from the given source
 */
public class PostContacts<E> extends AbsNetworkAction<E> {
	/**
	 * Base segment; getPath lets the source derive the final path from it.
	 */
	private static final String PATH = "contacts";

	private ContactsSource mContactsSource;

	public PostContacts() {
		this(PATH);
	}

	public PostContacts(String path) {
		super(path, ActionMethod.POST, BaseResponseEntity.class);
	}

	public PostContacts(Class<?> errorClass) {
		super(PATH, ActionMethod.POST, BaseResponseEntity.class, errorClass);
	}

    /**
     * The setters write into pEntity, which initRequestEntityBuilder creates, so they assume that
     * method has already run. Each setter returns this.
     */
    public static class PostContactsRequestEntityBuilder extends IAction.RequestEntityBuilder<PostContactsRequestEntity> {

		private static final long serialVersionUID = -1961379013031895166L;

		public PostContactsRequestEntityBuilder setUsers(List<String> users) {
    		pEntity.setUsernames(users);
    		return this;
    	}

    	public PostContactsRequestEntityBuilder setEmails(List<String> emails) {
    		pEntity.setEmails(emails);
    		return this;
    	}

    	public PostContactsRequestEntityBuilder setUUIDs(List<String> uuids) {
    		pEntity.setUUIDS(uuids);
    		return this;
    	}

    	public PostContactsRequestEntityBuilder setSources(ContactsSource s) {
    		// Stores the enum constant's name in lower case, so CONTACTS becomes "contacts".
    		pEntity.setSource(s.name().toLowerCase());
    		return this;
    	}

		@Override
		public PostContactsRequestEntity initRequestEntityBuilder() {
			pEntity = new PostContactsRequestEntity();
			return pEntity;
		}

    }

	public static class PostFacebookContactsRequestEntityBuilder extends IAction.RequestEntityBuilder<PostFacebookContactsRequestEntity> {
		private static final long serialVersionUID = -1961379013031895166L;

		public PostFacebookContactsRequestEntityBuilder setFacebookToken(String token) {
			pEntity.getFacebookEntity().setToken(token);
			return this;
		}

		@Override
		public PostFacebookContactsRequestEntity initRequestEntityBuilder() {
			pEntity = new PostFacebookContactsRequestEntity();
			// The nested Facebook entity is created here so that setFacebookToken can write into
			// it without a null check.
			pEntity.setFacebookEntity(new FacebookEntity());
			return pEntity;
		}
	}

	public static class PostGoogleContactsRequestEntityBuilder extends IAction.RequestEntityBuilder<PostGoogleContactsRequestEntity> {
		private static final long serialVersionUID = -1961379013031895166L;

		public PostGoogleContactsRequestEntityBuilder setToken(String token) {
			pEntity.getGoogleEntity().setToken(token);
			return this;
		}

		public PostGoogleContactsRequestEntityBuilder setAppUUID(String uuid) {
			pEntity.getApp().setUUID(uuid);
			return this;
		}

		@Override
		public PostGoogleContactsRequestEntity initRequestEntityBuilder() {
			pEntity = new PostGoogleContactsRequestEntity();
			// Both nested objects are created up front because setToken and setAppUUID dereference
			// them.
			pEntity.setGoogleEntity(new GoogleEntity());
			pEntity.setApp(new App());
			return pEntity;
		}
	}

	public void setSource(ContactsSource s) {
		mContactsSource = s;
	}

	public ContactsSource getSource() {
		return mContactsSource;
	}

	@Override
	public String getPath() {
		// Delegates to the source, so a missing setSource call leaves it null and this throws.
		return mContactsSource.getPathWithSource(PATH);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The source is read after the base state, matching the order in writeExternal. Changing
		// one without the other would break reading of stored actions.
		super.readExternal(in);
		mContactsSource = (ContactsSource) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeObject(mContactsSource);
	}
	
}
