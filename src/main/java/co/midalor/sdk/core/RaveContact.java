package co.midalor.sdk.core;

import java.util.HashMap;
import java.util.List;

public interface RaveContact {

    boolean isEmail();

    boolean isMidaLor();

    boolean isFacebook();

    boolean isGoogle();

    public String getThirdPartySource();

    /**
     * @return user id
     */

    String getRaveId();

    /**
     * @return user name
     */

    String getDisplayName();

    /**
     * @return picture url
     */

    String getPictureURL();

    /**
     * This is a list, so one contact may carry several sources, while getThirdPartySource returns
     * a single String.
     */
    List<String> getSource();

    /**
     * @return email address or third party id (depending on source)
     */

    String getKey();

    public RaveUser getUser();

    /**
     * It is declared as HashMap, not Map, so implementations must return that concrete type.
     */
    public HashMap<String, String> getExternalIds();
}
