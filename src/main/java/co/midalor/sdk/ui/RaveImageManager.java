/*
 * Configures the process-wide Universal Image Loader instance. Images are cached in memory and on
 * disk, scaled to their exact target size, and delivered on the main thread. Every later
 * ImageLoader.getInstance() user gets these defaults.
 */
package co.midalor.sdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Class that handles initializing the UIL (Universal Image Loader) framework
 */
public class RaveImageManager {

    /**
     *
     * Initializes the universal image loader.
     *
     * @param applicationContext    The application context.
     */
    public static void initialize(Context applicationContext) {
        // The app cache directory given by StorageUtils backs the disk cache, which
        // UnlimitedDiskCache never trims by size.
        File diskCache = StorageUtils.getCacheDirectory(applicationContext);

        // The handler on the main looper posts display callbacks to the UI thread, and loading
        // starts without delay.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .handler(new Handler(Looper.getMainLooper()))
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // The memory cache keeps up to 4194304 bytes (4 MiB) with least-recently-used eviction,
        // and holds only one size of each image.
        ImageLoaderConfiguration ilConfig = new ImageLoaderConfiguration.Builder(applicationContext)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(4194304))
                .diskCache(new UnlimitedDiskCache(diskCache))
                .defaultDisplayImageOptions(options)
                .writeDebugLogs()
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // This must run before any image is requested through the singleton.
        imageLoader.init(ilConfig);
    }
}
