package co.midalor.sdk.ui.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.LruCache;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.util.logger.RaveLog;

import java.util.HashMap;
import java.util.Map;

/**
 * RaveImageProvider is used to provide image assets.
 * It asks the assets context for images and caches the loaded bitmaps.
 */
public class RaveImageProvider {

    private static final String TAG = RaveImageProvider.class.getSimpleName();
    private static final String PNG_EXTENSION = ".png";
    private final RaveAssetsContext mContext;
    /**
     * Mapping file name to its image loader.
     */
    private final Map<String, RaveImageLoader> mBitmapLoaders;
    private final LruCache<String, Bitmap> mBitmapCache;

    /**
     * One loader per requested name. It remembers a failed load so the assets context is not asked
     * again until reset drops the loader.
     */
    private final class RaveImageLoader {
        private final String mFileName;
        private boolean mImageIsMissed;
        public RaveImageLoader(final String fileName) {
            // Appends .png unless already present, so "logo" becomes "logo.png". "logo" and
            // "logo.png" get separate loaders but share one cache key.
            mFileName = !TextUtils.isEmpty(fileName) && !fileName.endsWith(PNG_EXTENSION)
                    ? fileName + PNG_EXTENSION
                    : fileName;
        }

        /**
         * Synchronized per loader, so concurrent requests for one name load it once. A null
         * context returns null without marking the image missing.
         */
        public synchronized Bitmap getImage(final Context context) {
            if (null == context) {
                return null;
            }
            if (mImageIsMissed) {
                return null;
            }
            Bitmap result = mBitmapCache.get(mFileName);
            if (null == result) {
                result = mContext.loadImage(context, mFileName);
                if (null != result) {
                    mBitmapCache.put(mFileName, result);
                } else {
                    // If this name is bad, then do not check it more
                    mImageIsMissed = true;
                }
            }
            return result;
        }
    }

    public RaveImageProvider(final RaveAssetsContext context) {
        mContext = context;

        final int cacheSize;
        {
            // Cache size is in KB: a 256 MB heap gives 262144 / 24 = 10922 KB, never below 4096
            // KB.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            cacheSize = Math.max(4096, maxMemory / 24);
            RaveLog.d(TAG, "bitmap cache size = " + cacheSize);
        }

        mBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
        mBitmapLoaders = new HashMap<>();
    }

    /**
     * Asks the assets context for images.
     *
     * @return Bitmap object instance, that can be shared between several Views to save memory,
     * or null if image doesn't exist.
     */
    public Bitmap getImage(Context context, String fileName) {
        if (null != context && !TextUtils.isEmpty(fileName)) {
            RaveImageLoader loader;
            // Only the map lookup is locked here; loading happens outside this lock.
            synchronized (this) {
                loader = mBitmapLoaders.get(fileName);
                if (null == loader) {
                    loader = new RaveImageLoader(fileName);
                    mBitmapLoaders.put(fileName, loader);
                }
            }
            return loader.getImage(context);
        }
        return null;
    }

    /**
     * Clearing the loaders also forgets which images were missing.
     */
    public void reset() {
        synchronized (this) {
            mBitmapLoaders.clear();
            mBitmapCache.evictAll();
        }
    }
}
