package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.LayoutFactory;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * RaveXmlSceneProvider is used to provide XML scenes.
 * It asks the assets context for scene files, caches their text and parses a new scene for every
 * request, since builders keep state from their builds.
 */
public class RaveXmlSceneProvider {

    private static final String TAG = RaveXmlSceneProvider.class.getSimpleName();
    private final RaveAssetsContext mContext;
    /**
     * Mapping file name to its text. A name whose file was missing or unreadable maps to null, so
     * the assets context is not asked again until reset.
     */
    private final Map<String, String> mScenes;

    public RaveXmlSceneProvider(final RaveAssetsContext context) {
        mContext = context;
        mScenes = new HashMap<>();
    }

    /**
     * Asks the assets context for a scene file.
     *
     * @return a newly parsed scene, or null if the file doesn't exist or cannot be read or
     * parsed.
     */
    public XMLSceneViewBuilder getXmlScene(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String xml;
        synchronized (this) {
            if (mScenes.containsKey(fileName)) {
                xml = mScenes.get(fileName);
            } else {
                xml = loadText(context, fileName);
                mScenes.put(fileName, xml);
            }
        }
        if (xml == null) {
            return null;
        }
        return LayoutFactory.parse(new StringReader(xml), mContext);
    }

    private String loadText(Context context, String fileName) {
        InputStream is = mContext.getFile(context, fileName);
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            RaveLog.e(TAG, "Cannot read " + fileName, e);
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // already read
            }
        }
    }

    /**
     * Forgets every scene, also which ones were missing.
     */
    public void reset() {
        synchronized (this) {
            mScenes.clear();
        }
    }
}
