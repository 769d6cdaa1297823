/*
 * Presents a contact either from a server contact record, whose user supplies the id, name and
 * picture, or from a bare external entry built from a source, an external id, a name and a
 * picture. While a record is set the getters read from its user, and otherwise from the values
 * given to the constructor. The is-source checks test membership in getSource().
 */
package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveContact;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.internal.net.action.v2.me.pojo.Contact;
import co.midalor.sdk.internal.net.action.v2.me.pojo.FacebookContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class RaveContactImpl implements RaveContact {
    private HashMap<String, String> externalIds;
    private Contact daoContact;
    private String displayName;
    private String pictureURL;
    private String externalKey;
    private List<String> source;
    private RaveUserImpl user;

    /**
     * Fills only the Facebook and Google ids from the wrapped user; the source, name and picture
     * fields stay null, so the getters read from the record.
     */
    public RaveContactImpl(Contact daoContact) {
        this.daoContact = daoContact;
        this.user = new RaveUserImpl(daoContact.user);
        this.externalIds = new HashMap<>();
        this.externalIds.put("Facebook", user.getFacebookId());
        this.externalIds.put("Google", user.getGoogleId());
    }

    /**
     * No user is built here, so getUser and getRaveId return null. Example: source "facebook" with
     * id "123" gives the key "facebook:123".
     */
    public RaveContactImpl(String source, String externalId, String displayName, String pictureURL) {
        this.source = new ArrayList<>();
        this.source.add(source);

        this.externalIds = new HashMap<>();
        this.externalIds.put(source, externalId);

        this.displayName = displayName;
        this.pictureURL = pictureURL;
        this.externalKey = source + ":" + externalId;
    }

    /**
     * From then on the getters read from the new record, but the user and external ids set by the
     * constructor stay unchanged.
     */
    public void setContactData(Contact daoContact) {
        this.daoContact = daoContact;
    }

    @Override
    public HashMap<String, String> getExternalIds() {
        return externalIds;
    }

    @Override
    public RaveUser getUser() {
        return user;
    }

    @Override
    public boolean isEmail() {
        return sourceContains("contacts");
    }

    @Override
    public boolean isMidaLor() {
        return sourceContains("gg");
    }

    @Override
    public boolean isFacebook() {
        return sourceContains("facebook");
    }

    @Override
    public boolean isGoogle() {
        return sourceContains("google");
    }

    @Override
    public String getThirdPartySource() {
        if (daoContact != null) {
            return daoContact.user.getThirdPartySource();
        } else {
            return null;
        }
    }

    @Override
    public String getRaveId() {
        if (daoContact != null) {
            return daoContact.user.getUuid();
        } else {
            return null;
        }
    }

    @Override
    public String getDisplayName() {
        if (daoContact != null) {
            return daoContact.user.getDisplayName();
        }
        return displayName;
    }

    @Override
    public String getPictureURL() {
        if (daoContact != null) {
            return daoContact.user.getPImageUrl();
        }
        return pictureURL;
    }

    @Override
    public List<String> getSource() {
        if (daoContact instanceof FacebookContact) {
            // Its one source is held in FacebookContact's own field, which hides Contact's list.
            return Collections.singletonList(((FacebookContact) daoContact).source);
        }
        if (daoContact != null) {
            return daoContact.source;
        } else {
            return source;
        }
    }

    @Override
    public String getKey() {
        // A record's user uuid takes precedence over the "source:externalId" key built by the
        // second constructor.
        if (daoContact != null) {
            return daoContact.user.getUuid();
        }
        return externalKey;
    }

    private boolean sourceContains(String s) {
        List<String> sources = getSource();
        // A null source list counts as not containing the value, so no exception is thrown.
        return sources != null && sources.contains(s);
    }
}
