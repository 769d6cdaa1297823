package co.midalor.sdk.ui;

import android.content.Context;
import android.content.SharedPreferences;

import co.midalor.sdk.core.RaveUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is used to store the RaveIds of the users who have been searched in the app
 *
 */
public class RecentlySearchedUsers {
	private static final String SHARED_PREFERENCES_NAME = "SearchedUserPrefs";
    private static final String MYKEY = "SearchedUserKey";
    /**
     * Ids are joined with this delimiter into a single preference string. An id containing it
     * would split into several entries on load.
     */
    String delimiter = "%"; 
    Context context;
    
    public RecentlySearchedUsers (Context c) {
        this.context = c;
    }
    
    /**
     * Call this method whenever a user is searched in the app to add one to recently searched users list.
     * @param user RaveUser instance of the user to be added to recently searched users
     */
    public void addSearchedUser(RaveUser user){
    	if (user != null) {
			// Most recent first, capped at 10. With 10 stored, adding an 11th drops the oldest
			// (the last one).
			int autoComCount = 10;
			ArrayList<String> users = (ArrayList<String>) loadUsers();
			String raveId = user.getRaveId();

			// make sure it is not already in the list
			users.remove(raveId);
			if (!users.contains(raveId)) {
				// add to the list and maintain the list count in autoComCount
				users.add(0, raveId);
				if (users.size() > autoComCount) {
					users.remove(users.size() - 1);
				}
			}

			saveUsers(users);
		}
    	
    }
    
    /**
     * Call this method to get the list of recently searched users
     * @return List of RaveIds of recently searched users
     */
    public List<String> getRecentlySearchedUsers (){
    	return loadUsers();
    }
    
    private List<String> loadUsers(){
    	String str = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0)
                .getString(MYKEY, null);

        // Nothing has been saved yet, so an empty mutable list is returned. addSearchedUser relies
        // on getting an ArrayList back.
        if (str == null) {
            return new ArrayList<String>();
        }

        return new ArrayList<String>(Arrays.asList(str.split(delimiter)));
    }
    
    private void saveUsers(List<String> users){
		SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFERENCES_NAME, 0).edit();

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String raveId : users) {
                if (!first) {
                        builder.append(delimiter);
                }
                first = false;
                builder.append(raveId);
        }

        editor.putString(MYKEY, builder.toString());
        editor.apply();
	}
}
