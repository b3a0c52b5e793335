/*
 * Sets up process-wide services at startup. It publishes itself as a static instance and clears
 * the cache directory. It then configures and initializes the PictureLoader image loader, installs
 * a custom uncaught-exception handler, and registers lifecycle callbacks for OOM restoring and
 * resume ads. Last, it preinstalls filters and creates a device id. It also holds a shared
 * String-to-Object map and a PhotoProImagesCacher, created on first use, for other code to reach
 * through getInstance().
 */
package pic.photoeditor.collagemaker.Utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.util.HashMap;
import java.util.Map;

import lib.BaseApplication;
import lib.DefaultImageDecoder;
import lib.FuzzyKeyCache;
import lib.HashFileNameGenerator;
import lib.ImageDisplayOptions;
import lib.ImageLoaderDefaults;
import lib.Logger;
import lib.LruBitmapCache;
import lib.PictureLoader;
import lib.PictureLoaderConfig;
import lib.StringKeyComparator;
import lib.UrlImageDownloader;

import pic.photoeditor.collagemaker.Utils.photo_service.photo_errors.PhotoCustomUncaughtExceptionHandler;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.PhotoAppOOMRestorer;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity.PhotoActivityRessumeAdListener;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity.PhotoActivityRessumeAdListener4;
import pic.photoeditor.collagemaker.Utils.photo_service.photo_managers.photo_activity.PhotoIActivityResumeAdListener;
import pic.photoeditor.collagemaker.Utils.photo_storage.PreinstallManager;
import pic.photoeditor.collagemaker.Utils.photo_utils.ImageDecoderSample;
import pic.photoeditor.collagemaker.Utils.photo_utils.SettingsUID;
import pic.photoeditor.collagemaker.Utils.photo_utils.Utils;
import pic.photoeditor.collagemaker.Utils.ui.pro_baner.PhotoProImagesCacher;

public class PhotoBaseApplication extends BaseApplication
{
    /**
     * 250 × 1024 × 1024 = 262,144,000 bytes (250 MiB), which fits in an int.
     */
    private static final int MAX_DISK_CACHE_SIZE = 250 * 1024 * 1024;

    /**
     * Set in onCreate, so it is null until the framework has created the application.
     */
    private static PhotoBaseApplication instance;

    public static PhotoBaseApplication getInstance()
    {
        return instance;
    }

    /**
     * Activity lifecycle callbacks exist from API 14 (ICE_CREAM_SANDWICH), so older devices get no
     * restorer.
     */
    public static final void registerOOMRestorer(Application application)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            application.registerActivityLifecycleCallbacks(new PhotoAppOOMRestorer());
    }

    private PhotoIActivityResumeAdListener activityResumeAdListener;

    public PhotoIActivityResumeAdListener getActivityResumeAdListener()
    {
        return activityResumeAdListener;
    }
    private Map<String, Object> globalStorage = new HashMap<>();

    public Map<String, Object> getGlobalStorage()
    {
        return globalStorage;
    }
    private PhotoProImagesCacher proImagesCacher;

    public PhotoProImagesCacher getProImagesCacher()
    {
        // Created on the first call and reused afterwards.
        if (proImagesCacher == null) proImagesCacher = new PhotoProImagesCacher(this);
        return proImagesCacher;
    }

    @Override
    public void onCreate()
    {
        try
        {
            // Loads AsyncTask's class here, on the main thread during startup, so its static
            // initialization runs on that thread. Any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore)
        {
        }
        try {
            // Any failure loading this named class is ignored, and startup continues.
            Class.forName("o.asq");
        } catch (Throwable ignore) {
        }

        super.onCreate();

        // instance is set after super.onCreate() and before the setup below, so code run by those
        // steps can already reach getInstance().
        instance = this;

        Utils.clearCacheDir(this);

        initImageLoader();
        initAcra();
        registerOOMRestorer(this);

        createAdListener();

        sendLaunchActions();

        try {
            // A failure preinstalling filters is only printed, so startup still goes on to create
            // the device id.
            new PreinstallManager(this).preinstallFiltersIfNeeded();
        }catch (Exception e){
            e.printStackTrace();
        }
        new SettingsUID(this).createDeviceId();
    }

    private void createAdListener()
    {
        // On API 14 and up, the listener is registered as lifecycle callbacks. Below that, a
        // different listener type is created without registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            activityResumeAdListener = new PhotoActivityRessumeAdListener4();
            registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) activityResumeAdListener);
        } else
        {
            activityResumeAdListener = new PhotoActivityRessumeAdListener();
        }
    }

    private void initAcra()
    {
        try
        {
            // Any Throwable from installing the handler, errors included, is printed and ignored.
            PhotoCustomUncaughtExceptionHandler.init(this);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets explicit options first: memory and disk caching, EXIF handling, a grey stub image, the
     * 250 MiB disk limit and the ImageDecoderSample decoder. It then fills each builder field
     * still null with a default and initializes the shared PictureLoader once with the result.
     */
    private void initImageLoader()
    {
        final PictureLoader imageLoader = PictureLoader.getInstance();

        PictureLoaderConfig.Builder builder = new PictureLoaderConfig.Builder(this);

        ImageDisplayOptions.Builder optionsBuilder = new ImageDisplayOptions.Builder();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.cacheOnDisk = true;
        optionsBuilder.considerExifParams = true;
        optionsBuilder.stubImage = new ColorDrawable(Color.parseColor("#d9e3e9"));

        builder.defaultDisplayImageOptions = optionsBuilder.build();

        if (builder.diskCache != null)
        {
            Logger.warn("diskCache(), diskCacheSize() and diskCacheFileCount calls overlap each other");
        }
        builder.diskCacheSize = MAX_DISK_CACHE_SIZE;
        builder.imageDecoder = new ImageDecoderSample(true);

        // Fill in defaults for everything not set above
        if (builder.taskExecutor == null)
        {
            // A null executor gets a default one built from the builder's pool size, priority and
            // processing type. A preset executor is only flagged as custom.
            builder.taskExecutor = ImageLoaderDefaults.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
        } else
        {
            builder.customExecutor = true;
        }
        if (builder.taskExecutorForCachedImages == null)
        {
            builder.taskExecutorForCachedImages = ImageLoaderDefaults.createExecutor(builder.threadPoolSize, builder.threadPriority, builder.tasksProcessingType);
        } else
        {
            builder.customExecutorForCachedImages = true;
        }
        if (builder.diskCache == null)
        {
            if (builder.diskCacheFileNameGenerator == null)
            {
                builder.diskCacheFileNameGenerator = new HashFileNameGenerator();
            }
            // The disk cache uses the 250 MiB limit set above, with hashed file names unless a
            // generator was preset.
            builder.diskCache = ImageLoaderDefaults.createDiskCache(builder.context, builder.diskCacheFileNameGenerator, builder.diskCacheSize, builder.diskCacheFileCount);
        }
        if (builder.memoryCache == null)
        {
            Context loaderContext = builder.context;
            int memoryCacheSize = builder.memoryCacheSize;
            // A zero size means none was preset. For example, a memoryClass of 64 without a large
            // heap gives 64 × 1024 × 1024 / 8 = 8,388,608 bytes (8 MiB). On API 11 and up with
            // FLAG_LARGE_HEAP, getLargeMemoryClass is used instead.
            if (memoryCacheSize == 0)
            {
                // Default memory cache: 1/8 of the available app memory
                ActivityManager activityManager = (ActivityManager) loaderContext.getSystemService(Context.ACTIVITY_SERVICE);
                int memoryClass = activityManager.getMemoryClass();
                boolean largeHeap = Build.VERSION.SDK_INT >= 11
                        && (loaderContext.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
                memoryCacheSize = (largeHeap ? activityManager.getLargeMemoryClass() : memoryClass) * 1024 * 1024 / 8;
            }
            builder.memoryCache = new LruBitmapCache(memoryCacheSize);
        }
        if (builder.denyCacheImageMultipleSizesInMemory)
        {
            builder.memoryCache = new FuzzyKeyCache(builder.memoryCache, new StringKeyComparator());
        }
        if (builder.downloader == null)
        {
            builder.downloader = new UrlImageDownloader(builder.context);
        }
        if (builder.imageDecoder == null)
        {
            builder.imageDecoder = new DefaultImageDecoder(builder.writeLogs);
        }
        if (builder.defaultDisplayImageOptions == null)
        {
            builder.defaultDisplayImageOptions = new ImageDisplayOptions.Builder().build();
        }

        imageLoader.init(new PictureLoaderConfig(builder, (byte) 0));
    }

    /**
     * Builds a map of launch facts: 1 or 0 for whether the SD card is mounted and whether the app
     * is on it, plus free internal storage in bytes.
     */
    private void sendLaunchActions()
    {
        Map<String, Long> params = new HashMap<>();
        params.put("sdcard", Utils.isSdCardMounted() ? 1L : 0L);
        params.put("apponsdcard", Utils.isAppOnSdCard(this) ? 1L : 0L);
        try
        {
            // If StatFs throws, the error is printed and the free-memory entry is left out.
            StatFs mStatFsData = new StatFs(Environment.getDataDirectory().getPath());
            // The long cast comes before the multiply so the product does not overflow int. For
            // example, 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is above int's
            // 2,147,483,647.
            params.put("freeinternalmem", (long) mStatFsData.getAvailableBlocks() * mStatFsData.getBlockSize());
        } catch (Throwable ignored)
        {
            ignored.printStackTrace();
        }
    }
}
