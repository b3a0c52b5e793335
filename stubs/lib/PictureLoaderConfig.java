// Facade over Universal Image Loader ImageLoaderConfiguration (final): a builder whose public
// fields callers fill in directly, built into the real configuration.
package lib;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.concurrent.Executor;

import uilbridge.Engine;

public class PictureLoaderConfig {

    final ImageLoaderConfiguration configuration;

    /**
     * The byte argument carries nothing (a compiler-made accessor argument at the call site).
     */
    public PictureLoaderConfig(Builder builder, byte unused) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(builder.context);
        // Executors the engine did not make itself are handed on; otherwise the engine makes its
        // own with the same pool settings, so that destroy() can shut them down.
        if (builder.customExecutor && builder.taskExecutor != null) {
            config.taskExecutor(builder.taskExecutor);
        }
        if (builder.customExecutorForCachedImages && builder.taskExecutorForCachedImages != null) {
            config.taskExecutorForCachedImages(builder.taskExecutorForCachedImages);
        }
        if (!builder.customExecutor || !builder.customExecutorForCachedImages) {
            config.threadPoolSize(builder.threadPoolSize)
                    .threadPriority(builder.threadPriority)
                    .tasksProcessingOrder(builder.tasksProcessingType);
        }
        config.memoryCache(builder.memoryCache)
                .diskCache(builder.diskCache)
                .imageDownloader(builder.downloader)
                .imageDecoder(builder.imageDecoder)
                .defaultDisplayImageOptions(Engine.options(builder.defaultDisplayImageOptions));
        if (builder.writeLogs) {
            config.writeDebugLogs();
        }
        configuration = config.build();
    }

    public static class Builder {

        public Context context;
        public Executor taskExecutor;
        public Executor taskExecutorForCachedImages;
        public boolean customExecutor;
        public boolean customExecutorForCachedImages;
        public int threadPoolSize = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_POOL_SIZE;
        public int threadPriority = ImageLoaderConfiguration.Builder.DEFAULT_THREAD_PRIORITY;
        public QueueProcessingType tasksProcessingType = ImageLoaderConfiguration.Builder.DEFAULT_TASK_PROCESSING_TYPE;
        /**
         * The constructor above never reads denyCacheImageMultipleSizesInMemory, memoryCacheSize,
         * diskCacheSize, diskCacheFileCount or diskCacheFileNameGenerator, so setting them has no
         * effect in this stub. In Universal Image Loader's own configuration builder, these shape
         * the memory and disk caches it makes when none is given.
         */
        public boolean denyCacheImageMultipleSizesInMemory;
        public int memoryCacheSize;
        public long diskCacheSize;
        public int diskCacheFileCount;
        public MemoryCache memoryCache;
        public DiskCache diskCache;
        public FileNameGenerator diskCacheFileNameGenerator;
        public ImageDownloader downloader;
        public ImageDecoder imageDecoder;
        public ImageDisplayOptions defaultDisplayImageOptions;
        public boolean writeLogs;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }
    }
}
