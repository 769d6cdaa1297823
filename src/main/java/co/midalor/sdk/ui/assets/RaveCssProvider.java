package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;

import com.valrabex.cssengine.CSSParser;
import com.valrabex.cssengine.style.Qualifier;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * RaveCssProvider is used to provide style sheets.
 * It asks the assets context for CSS files and caches their parsed rules.
 */
public class RaveCssProvider {

    private static final String TAG = RaveCssProvider.class.getSimpleName();
    private final RaveAssetsContext mContext;
    /**
     * Mapping file name to its parsed rules. A name whose file was missing or unreadable maps to
     * null, so the assets context is not asked again until reset.
     */
    private final Map<String, Collection<Qualifier>> mSheets;

    public RaveCssProvider(final RaveAssetsContext context) {
        mContext = context;
        mSheets = new HashMap<>();
    }

    /**
     * Asks the assets context for a style sheet.
     *
     * @return the rules in file order (shared, read-only), or null if the file doesn't exist or
     * cannot be read.
     */
    public Collection<Qualifier> getCss(Context context, String fileName) {
        if (null == context || TextUtils.isEmpty(fileName)) {
            return null;
        }
        synchronized (this) {
            if (mSheets.containsKey(fileName)) {
                return mSheets.get(fileName);
            }
            Collection<Qualifier> sheet = loadCss(context, fileName);
            mSheets.put(fileName, sheet);
            return sheet;
        }
    }

    private Collection<Qualifier> loadCss(Context context, String fileName) {
        InputStream is = mContext.getFile(context, fileName);
        if (is == null) {
            return null;
        }
        try {
            return Collections.unmodifiableList(CSSParser.parseStream(is));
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
     * Forgets every sheet, also which ones were missing.
     */
    public void reset() {
        synchronized (this) {
            mSheets.clear();
        }
    }
}
