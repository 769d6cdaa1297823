package co.midalor.sdk.internal.config;

import android.content.Context;
import android.content.res.Resources;

import co.midalor.sdk.RaveSettings;
import co.midalor.util.logger.RaveLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * A settings loader that gets key/value pairs from a JSON file. The file can be specified as an input stream or by placing
 * a {@code config.json} file in the {@code res/raw} directory.
 */
public class JsonSettingsLoader implements SettingsLoader{
	private static final String TAG = "JsonSettingsLoader";

	private Context context;
	private InputStream stream;
	
	/**
	 * Instantiates a new JSON settings loader
	 * @param context the {@link Context} of this settings loader.
	 * @param stream an {@link InputStream} to get the JSON input from. If null, this settings loader will try to read
	 * a {@code config.json} file from the {@code res/raw} directory.
	 */
    public JsonSettingsLoader(Context context, InputStream stream) {
    	this.context = context;
    	this.stream = stream;
    }

    @Override
    public void loadSettings() {
    	ObjectMapper mapper = new ObjectMapper();
        TypeReference<HashMap<String,Object>> typeRef = new TypeReference<HashMap<String,Object>>() {};
        
        InputStream is = null;
        
        try {
        	
        	// Load json file from the given input stream or from the config.json resource file 
        	if(stream != null) {
        		is = stream;
        	} else {
        		int resId = context.getResources().getIdentifier("config", "raw", context.getPackageName());
        		
        		// check to make sure config.json file can be found 
        		if(resId == 0) {
        			RaveLog.d(TAG, "No JSON Settings in res/raw found and no input stream provided");
        			return;
        		}
        		
			 	is = context.getResources().openRawResource(resId);
        	}
			
			// Read the key/values pairs to a hash
			HashMap<String, Object> settingMap = mapper.readValue(is, typeRef);
			
			// Transfer hash to the RaveSettings object if not already set
			for(String key : settingMap.keySet()) {
				if(settingMap.get(key) != null && !RaveSettings.isSet(key)) {
					RaveSettings.set(key, settingMap.get(key).toString());
				}
			}
			
		} catch (JsonParseException | JsonMappingException e) {
				RaveLog.e(TAG, "Problem parsing config.json", e);
		} catch (Resources.NotFoundException e) {
			RaveLog.d(TAG, "Rave JSON configuration file not found", e);
		} catch (IOException e) {
			if (e instanceof EOFException) {
				RaveLog.w(TAG, "EOF reading JSON configuration file");
			} else {
				RaveLog.e(TAG, "Error reading Rave JSON configuration file", e);
			}
		}
	}

}
