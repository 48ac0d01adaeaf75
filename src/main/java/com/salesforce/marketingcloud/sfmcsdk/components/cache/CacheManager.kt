package com.salesforce.marketingcloud.sfmcsdk.components.cache

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import com.salesforce.marketingcloud.sfmcsdk.components.ComponentInitStatus
import com.salesforce.marketingcloud.sfmcsdk.components.SFMCSdkComponent
import com.salesforce.marketingcloud.sfmcsdk.components.cache.ImageCacheApi.CacheHitPolicy
import com.salesforce.marketingcloud.sfmcsdk.components.http.NetworkManager
import com.salesforce.marketingcloud.sfmcsdk.components.http.Request
import com.salesforce.marketingcloud.sfmcsdk.components.logging.SdkLogger
import com.salesforce.marketingcloud.sfmcsdk.components.utils.SdkExecutors
import com.salesforce.marketingcloud.sfmcsdk.util.SFMCExtension
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.ExecutorService

/**
 * Manager for handling image caching operations.
 *
 * Provides image loading capabilities with both synchronous and asynchronous methods.
 * Manages both memory and disk cache levels according to the configured cache hit policy.
 * Cache operations run on background executors except sync requests.
 *
 * The memory cache size is derived from the device's memory class and halved on
 * low-RAM devices. The disk cache is capped at 20MB by default.
 *
 * @param context The application context required for cache directory access
 * @param networkManager Network manager for handling image downloads from remote URLs
 * @param executors SDK executors for background operations (defaults to standard SDK executors)
 * @param cacheDirName Name of the disk cache directory (defaults to "sfmcsdk_images")
 * @param diskCacheDir Directory of the disk cache (defaults to [cacheDirName] under [Context.getCacheDir])
 */
class CacheManager(
    private val context: Context,
    private val networkManager: NetworkManager,
    private val executors: SdkExecutors = SdkExecutors(),
    internal val cacheDirName: String = DEFAULT_CACHE_DIR,
    private val diskCacheDir: File = resolveDiskCacheDir(context, cacheDirName)

) : ImageCacheApi, SFMCSdkComponent {

    companion object {
        private const val TAG = "CacheManager"
        private const val DEFAULT_CACHE_DIR = "sfmcsdk_images"
        private const val COMPONENT_NAME = "CacheManager"
        /** Default maximum disk cache size in bytes (20 MB). */
        private const val DEFAULT_MAX_DISK_CACHE_BYTES = 20L * 1024 * 1024

        private fun resolveDiskCacheDir(context: Context, dirName: String): File =
            File(context.cacheDir, dirName).also { dir ->
                if (!dir.exists() && !dir.mkdirs()) {
                    SdkLogger.w(TAG) { "Failed to create cache directory: ${dir.absolutePath}" }
                }
            }
    }

    /** Thread-safe memory cache with byte-based eviction via [sizeOf]. */
    private val memoryCache: LruCache<String, Bitmap> = MemoryCache(calculateMemoryCacheSize())

    /** Maximum allowed size of the disk cache in bytes. */
    private val maxDiskCacheBytes: Long = DEFAULT_MAX_DISK_CACHE_BYTES

    /** Default cache hit policy used by loadImage and loadImageSync. */
    override var defaultCacheHitPolicy: ImageCacheApi.CacheHitPolicy = ImageCacheApi.CacheHitPolicy.ALL
        set(policy) {
            field = policy
            SdkLogger.d(TAG) { "Default cache hit policy set to $policy for '$cacheDirName'" }
        }

    /** Thread synchronization lock */
    private val lock = Any()

    /**
     * Calculates an appropriate memory cache size based on device memory constraints.
     *
     * Uses the formula: min(64 MB, 50% of the memory class), where the large memory class
     * is used for apps with the large heap flag.
     * For low-RAM devices, the result is halved.
     *
     * @return The calculated memory cache size in bytes.
     */
    private fun calculateMemoryCacheSize(): Int {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Obtain memory class in MB, honoring the large heap flag
        val memoryClassMB = if (context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0) {
            activityManager.largeMemoryClass
        } else {
            activityManager.memoryClass
        }

        // Widening to Long before multiplying keeps large memory classes from overflowing Int; for
        // example 512 MB becomes 536870912 bytes.
        val memoryClassBytes = memoryClassMB * 1024L * 1024L
        // Integer division by two happens on the Long before narrowing, so a 512 MB class gives
        // 268435456 bytes, which fits an Int.
        val maxSizeBytes = (memoryClassBytes / 2).toInt() // Use up to 50% of available heap size

        // Caps the cache at 64 MB: a 256 MB memory class gives 128 MB from the line above, so 64
        // MB is used; a 96 MB class gives 48 MB.
        val cacheSize = minOf(maxSizeBytes.toDouble(), (64 * 1024 * 1024).toDouble()).toInt()

        // Halve the cache for low RAM devices
        return if (activityManager.isLowRamDevice) cacheSize / 2 else cacheSize
    }

    override fun loadImage(imageUrl: String, callback: ImageCacheApi.ImageCallback) {
        SdkLogger.d(TAG) { "Loading image $imageUrl with policy $defaultCacheHitPolicy" }
        executors.diskIO.execute {
            try {
                val key = keyForUrl(imageUrl)
                // defaultCacheHitPolicy is read on the executor thread, so a policy change made
                // after this call may still apply to it.
                loadAsyncByPolicy(imageUrl, key, defaultCacheHitPolicy, callback)
            } catch (e: Exception) {
                SdkLogger.e(TAG, e) { "Failed to load image $imageUrl" }
                // The callback is optional; when it is null, only the log records the failure.
                postToMain(DeliverLoadError(callback, e))
            }
        }
    }

    override fun loadImageSync(imageUrl: String): Bitmap? {
        SdkLogger.d(TAG) { "Loading image synchronously $imageUrl with policy $defaultCacheHitPolicy" }
        return try {
            val key = keyForUrl(imageUrl)
            loadSyncByPolicy(imageUrl, key, defaultCacheHitPolicy)
        } catch (e: Exception) {
            SdkLogger.e(TAG, e) { "Failed to load image synchronously $imageUrl" }
            null
        }
    }

    override fun clearCache(type: ImageCacheApi.CacheType) {
        SdkLogger.d(TAG) { "Clearing $type cache for '$cacheDirName'" }
        executors.diskIO.execute {
            when (type) {
                ImageCacheApi.CacheType.ALL -> {
                    memoryCache.evictAll()
                    wipeDiskCache()
                }
                ImageCacheApi.CacheType.MEMORY -> memoryCache.evictAll()
                ImageCacheApi.CacheType.DISK -> wipeDiskCache()
            }
        }
    }

    override fun getCacheInfo(): String {
        val info = "cache info for '$cacheDirName' - implementation not yet complete"
        SdkLogger.d(TAG) { info }
        return info
    }

    /**
     * Returns the component name for identification.
     *
     * @return The string identifier "CacheManager"
     */
    override fun componentName(): String = COMPONENT_NAME

    /**
     * Returns a JSON snapshot of the memory cache, disk cache, system and executor state.
     *
     * @return The component state, or an error description if it could not be collected
     */
    override fun componentState(): JSONObject {
        return try {
            JSONObject().apply {
                put("componentName", COMPONENT_NAME)
                put("cacheDirName", cacheDirName)
                put("defaultCacheHitPolicy", defaultCacheHitPolicy.name)

                // Memory cache statistics
                val memoryCacheStats = JSONObject().apply {
                    put("maxSize", memoryCache.maxSize())
                    put("currentSize", memoryCache.size())
                    put("hitCount", memoryCache.hitCount())
                    put("missCount", memoryCache.missCount())
                    put("evictionCount", memoryCache.evictionCount())
                    put("putCount", memoryCache.putCount())
                    put("createCount", memoryCache.createCount())
                    put(
                        "hitRate",
                        if (memoryCache.hitCount() + memoryCache.missCount() > 0) {
                            memoryCache.hitCount().toDouble() / (memoryCache.hitCount() + memoryCache.missCount())
                        } else {
                            0.0
                        }
                    )
                }
                put("memoryCache", memoryCacheStats)

                // Disk cache statistics
                val diskCacheStats = JSONObject().apply {
                    put("diskCacheDir", diskCacheDir.absolutePath)
                    put("diskCacheDirExists", diskCacheDir.exists())
                    put("maxDiskCacheBytes", maxDiskCacheBytes)

                    if (diskCacheDir.exists()) {
                        // Temporary files are excluded so the reported size matches what
                        // enforceDiskCacheLimit counts.
                        val files = diskCacheDir.listFiles { file -> file.isFile && !file.name.endsWith(".tmp") }
                        val fileCount = files?.size ?: 0
                        val size = files?.sumOf { it.length() } ?: 0L
                        put("fileCount", fileCount)
                        put("currentDiskCacheBytes", size)
                        put(
                            "diskCacheUtilization",
                            if (maxDiskCacheBytes > 0) {
                                size.toDouble() / maxDiskCacheBytes
                            } else {
                                0.0
                            }
                        )
                    } else {
                        put("fileCount", 0)
                        put("currentDiskCacheBytes", 0)
                        put("diskCacheUtilization", 0.0)
                    }
                }
                put("diskCache", diskCacheStats)

                // System information for cache sizing context
                val systemInfo = JSONObject().apply {
                    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    put("isLowRamDevice", activityManager.isLowRamDevice)
                    put("memoryClass", activityManager.memoryClass)
                    put("largeMemoryClass", activityManager.largeMemoryClass)
                    put("hasLargeHeapFlag", context.applicationInfo.flags and ApplicationInfo.FLAG_LARGE_HEAP != 0)
                }
                put("systemInfo", systemInfo)

                // Executor information
                val executorInfo = JSONObject().apply {
                    put("diskIOExecutorShutdown", executors.diskIO.isShutdown)
                    put("diskIOExecutorTerminated", executors.diskIO.isTerminated)
                    put("networkIOExecutorShutdown", executors.networkIO.isShutdown)
                    put("networkIOExecutorTerminated", executors.networkIO.isTerminated)
                }
                put("executorInfo", executorInfo)
                put("timestamp", System.currentTimeMillis())
            }
        } catch (e: Exception) {
            SdkLogger.e(TAG, e) { "Failed to build component state" }
            JSONObject().apply {
                put("componentName", COMPONENT_NAME)
                put("error", e.message)
                put("timestamp", System.currentTimeMillis())
            }
        }
    }

    /**
     * Initializes the cache component by creating and validating the disk cache directory.
     *
     * It ensures that the disk cache directory exists and is accessible for storing
     * downloaded images. The operation is thread-safe and idempotent.
     *
     * @return ComponentInitStatus indicating success or failure of initialization
     */
    override fun init(): ComponentInitStatus = synchronized(lock) {
        try {
            // Directory creation is checked again here because the constructor only logs a mkdirs
            // failure and goes on.
            if (!diskCacheDir.exists() && !diskCacheDir.mkdirs()) {
                SdkLogger.w(TAG) { "Failed to create cache directory during init: " + diskCacheDir.absolutePath }
                ComponentInitStatus.Failure(
                    componentName = COMPONENT_NAME,
                    message = "Failed to create cache directory"
                )
            } else {
                SdkLogger.d(TAG) { "CacheManager initialized successfully for '" + cacheDirName + "'" }
                ComponentInitStatus.Success(componentName = COMPONENT_NAME)
            }
        } catch (e: Exception) {

            SdkLogger.e(TAG, e) { "Failed to initialize CacheManager" }
            ComponentInitStatus.Failure(
                componentName = COMPONENT_NAME,
                message = e.message ?: "Unknown initialization error"
            )
        }
    }

    /**
     * Tears down the cache component by clearing all cached data and resources.
     *
     * This method clears the cache using the default cache type to free up storage space.
     * The operation is thread-safe and handles errors gracefully.
     */
    override fun tearDown() = synchronized(lock) {
        try {
            SdkLogger.d(TAG) { "Tearing down CacheManager for '" + cacheDirName + "'" }
            // clearCache queues the wipe on diskIO, so tearDown can return before the files are
            // actually removed.
            clearCache()
        } catch (e: Exception) {
            SdkLogger.e(TAG, e) { "Failed to tear down CacheManager" }
        }
    }

    /**
     * Routes an async load through the cache hierarchy based on the specified policy.
     */
    private fun loadAsyncByPolicy(
        imageUrl: String,
        key: String,
        policy: ImageCacheApi.CacheHitPolicy,
        callback: ImageCacheApi.ImageCallback?
    ) {
        when (policy) {
            ImageCacheApi.CacheHitPolicy.MEMORY_ONLY -> {
                val bitmap = memoryCache.get(key)
                if (bitmap != null) {
                    SdkLogger.d(TAG) { "Memory cache hit for $imageUrl" }
                    postToMain(DeliverBitmapSuccess(callback, bitmap))
                } else {
                    // MEMORY_ONLY: policy says don't go to disk or network
                    postToMain(MemoryOnlyMissError(callback, imageUrl))
                }
            }

            ImageCacheApi.CacheHitPolicy.DISK_ONLY -> {
                val bitmap = readBitmapFromDisk(key)
                if (bitmap != null) {
                    SdkLogger.d(TAG) { "Disk cache hit for $imageUrl" }
                    postToMain(DeliverBitmapSuccess(callback, bitmap))
                } else {
                    // DISK_ONLY: policy says don't go to network
                    postToMain(DiskOnlyMissError(callback, imageUrl))
                }
            }

            ImageCacheApi.CacheHitPolicy.ALL -> {
                // Memory first
                val memBitmap = memoryCache.get(key)
                if (memBitmap != null) {
                    SdkLogger.d(TAG) { "Memory cache hit for $imageUrl" }
                    postToMain(DeliverBitmapSuccess(callback, memBitmap))
                    return
                }
                // Then disk
                val diskBitmap = readBitmapFromDisk(key)
                if (diskBitmap != null) {
                    SdkLogger.d(TAG) { "Disk cache hit for $imageUrl" }
                    postToMain(DeliverBitmapSuccess(callback, diskBitmap))
                    // A disk hit is promoted to memory only, since the file already exists and
                    // rewriting it to disk would be redundant.
                    updateCache(CacheHitPolicy.MEMORY_ONLY, key, diskBitmap)
                    return
                }
                // Finally, network
                fetchFromNetwork(imageUrl, key, defaultCacheHitPolicy, callback)
            }

            ImageCacheApi.CacheHitPolicy.NONE -> {
                // Always network.
                fetchFromNetwork(imageUrl, key, defaultCacheHitPolicy, callback)
            }
        }
    }

    /**
     * Routes a synchronous load through the cache hierarchy based on the specified policy.
     *
     * Memory and disk lookups are dispatched to [SdkExecutors.diskIO], network operations to
     * [SdkExecutors.networkIO], keeping I/O off the caller's thread.
     */
    @Suppress("SameParameterValue")
    private fun loadSyncByPolicy(imageUrl: String, key: String, policy: ImageCacheApi.CacheHitPolicy): Bitmap? {
        return when (policy) {
            ImageCacheApi.CacheHitPolicy.MEMORY_ONLY ->
                runBlockingOn(executors.diskIO) { memoryCache.get(key) }

            ImageCacheApi.CacheHitPolicy.DISK_ONLY ->
                runBlockingOn(executors.diskIO) { readBitmapFromDisk(key) }

            ImageCacheApi.CacheHitPolicy.ALL -> {
                // A memory lookup goes through diskIO like the other cache steps, so every cache
                // access is ordered on that executor.
                val memBitmap = runBlockingOn(executors.diskIO) { memoryCache.get(key) }
                if (memBitmap != null) {
                    memBitmap
                } else {
                    val diskBitmap = runBlockingOn(executors.diskIO) { readBitmapFromDisk(key) }
                    if (diskBitmap != null) {
                        updateCache(CacheHitPolicy.MEMORY_ONLY, key, diskBitmap)
                    }
                    // The network result is stored in both memory and disk; a disk hit has already
                    // been queued for promotion to memory above.
                    diskBitmap
                        ?: runBlockingOn(executors.networkIO) { fetchBitmapSync(imageUrl, key) }?.also { bitmap ->
                            updateCache(CacheHitPolicy.ALL, key, bitmap)
                        }
                }
            }

            ImageCacheApi.CacheHitPolicy.NONE ->
                runBlockingOn(executors.networkIO) { fetchBitmapSync(imageUrl, key) }
        }
    }

    /**
     * Fetches an image from the network and delivers it to the [callback] on the main looper.
     *
     * Network I/O runs on [SdkExecutors.networkIO]; after the bitmap is posted to the
     * [callback], caching it is scheduled on [SdkExecutors.diskIO].
     */
    private fun fetchFromNetwork(
        imageUrl: String,
        cacheKey: String,
        policy: CacheHitPolicy,
        callback: ImageCacheApi.ImageCallback?
    ) {
        SdkLogger.d(TAG) { "Fetching image from network: $imageUrl" }
        executors.networkIO.execute {
            try {
                val bitmap = fetchBitmapSync(imageUrl, cacheKey)
                if (bitmap != null) {
                    SdkLogger.d(TAG) { "Fetched image from network: $imageUrl" }
                    postToMain(DeliverBitmapSuccess(callback, bitmap))
                    // Caching is queued on diskIO after the callback is posted, so the caller gets
                    // the bitmap without waiting for the PNG write.
                    executors.diskIO.execute { updateCache(policy, cacheKey, bitmap) }
                } else {
                    postToMain(DeliverDownloadError(callback, imageUrl))
                }
            } catch (t: Throwable) {
                // Throwable is caught here so that even Errors raised while fetching become a
                // failure callback rather than killing the network thread.
                postToMain(DeliverThrowable(callback, t))
            }
        }
    }

    /**
     * Downloads and decodes a bitmap via [NetworkManager]. Blocking; call from the
     * network I/O executor.
     */
    private fun fetchBitmapSync(imageUrl: String, cacheKey: String): Bitmap? {
        try {
            // Request failures are handled by returning null, so callers treat a failure to reach
            // the server the same as a miss.
            val streamingResponse = try {
                networkManager.executeSyncStream(
                    Request
                        .Builder()
                        .method("GET")
                        .url(imageUrl)
                        .name(cacheKey)
                        .build()
                )
            } catch (e: Exception) {
                SdkLogger.w(TAG, e) { "Failed to fetch image from $imageUrl" }
                return null
            }
            return streamingResponse.use { response ->
                if (!response.response.isSuccessful) {
                    SdkLogger.w(TAG) { "Unsuccessful response for $imageUrl: ${response.response}" }
                    return null
                }
                val responseStream = response.stream() ?: return null
                responseStream.use { stream ->
                    // Buffer the body so an empty response can be detected before decoding
                    val responseBytes = stream.readBytes()
                    if (responseBytes.isEmpty()) {
                        SdkLogger.w(TAG) { "Empty response body for $imageUrl" }
                        return null
                    }
                    // decodeStream returns null for data it cannot decode, and that null then
                    // takes the failure path.
                    ByteArrayInputStream(responseBytes).use { BitmapFactory.decodeStream(it) }
                }
            }
        } catch (e: Exception) {
            SdkLogger.w(TAG, e) { "Failed to fetch image from $imageUrl" }
            return null
        }
    }

    /**
     * Posts the given [action] to the main looper. If no main looper is available, debug-logs
     * and drops the action; any error while posting is swallowed.
     */
    private fun postToMain(action: () -> Unit) {
        try {
            val mainLooper = Looper.getMainLooper()
            if (null != mainLooper) {
                // A new Handler is made per post; every callback runs on the main thread, never on
                // an executor thread.
                Handler(mainLooper).post { action() }
            } else SdkLogger.d(TAG) { "Main looper unavailable, dropping callback" }
        } catch (e: Throwable) {
        }
    }

    /**
     * Reads a bitmap from the on-disk cache, if present. Blocking.
     */
    private fun readBitmapFromDisk(cacheKey: String): Bitmap? {
        val cacheFile = File(diskCacheDir, cacheKey)
        return if (cacheFile.exists()) {
            // decodeFile returns null for a corrupt or unreadable file, and that null reads as a
            // cache miss.
            BitmapFactory.decodeFile(cacheFile.absolutePath)
        } else {
            null
        }
    }

    /**
     * Runs a block on the given [ExecutorService] and blocks for its result.
     */
    private fun <T> runBlockingOn(service: ExecutorService, block: () -> T): T =
        service.submit(java.util.concurrent.Callable { block() }).get()

    /**
     * Saves a bitmap to the disk cache as a PNG file using [cacheKey] as the file name.
     *
     * Writes to a temporary `.tmp` file first, then renames it to the final name.
     * This prevents partially-written cache files if the write fails mid-way.
     */
    private fun saveBitmapToDisk(cacheKey: String, bitmap: Bitmap) {
        try {
            val finalFile = File(diskCacheDir, cacheKey)
            // The temporary name ends in ".tmp" so that the size accounting and eviction skip
            // files that are still being written.
            val tempFile = File(diskCacheDir, "$cacheKey.tmp")
            try {
                FileOutputStream(tempFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            } catch (e: FileNotFoundException) {
                // The cache directory may be missing; log a warning, recreate it
                // and try again.
                SdkLogger.w(TAG) { "Cache directory missing, attempting to recreate: " + diskCacheDir.absolutePath }

                // The mkdirs result is ignored; if the directory still cannot be created, the
                // retry throws and the outer catch logs it.
                diskCacheDir.mkdirs()
                FileOutputStream(tempFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
            }
            // If renaming fails, the bitmap is written straight to the final file, which gives up
            // the atomic replace for that entry.
            if (!tempFile.renameTo(finalFile)) {
                // Rename failed; write the bitmap directly to the final file instead.
                java.io.FileOutputStream(finalFile).use { fos ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                }
                tempFile.delete()
            }
            // The limit is enforced after every save, so the directory can exceed
            // maxDiskCacheBytes only until the next write completes.
            enforceDiskCacheLimit()
        } catch (e: Exception) {
            SdkLogger.e(TAG, e) { "Failed to save bitmap to disk" }
        }
    }

    /**
     * Evicts the oldest disk cache files when total size exceeds [maxDiskCacheBytes].
     */
    private fun enforceDiskCacheLimit() {
        try {
            if (!diskCacheDir.exists()) return
            val files = diskCacheDir.listFiles { f -> f.isFile && !f.name.endsWith(".tmp") } ?: return
            val totalSize = files.sumOf { it.length() }
            // With a 20 MB budget and 22 MB on disk, the oldest files are deleted until at most 20
            // MB is left.
            if (totalSize <= maxDiskCacheBytes) return

            // Sort by last-modified ascending (oldest first) and delete until under budget
            val sortedFiles = files.sortedBy { it.lastModified() }
            var remaining = totalSize
            for (file in sortedFiles) {
                if (remaining <= maxDiskCacheBytes) break
                val fileSize = file.length()
                // When a delete fails, its size is not subtracted, so the loop keeps trying newer
                // files.
                if (file.delete()) {
                    remaining -= fileSize
                }
            }
        } catch (e: Throwable) {
            SdkLogger.e(TAG, e) { "Failed to enforce disk cache limit" }
        }
    }

    /**
     * Removes all files from the disk cache directory.
     */
    private fun wipeDiskCache() {
        try {
            if (diskCacheDir.exists()) {
                // Only regular files are deleted, including leftover ".tmp" files; subdirectories
                // are left in place.
                diskCacheDir.listFiles()?.forEach { file ->
                    if (file.isFile) file.delete()
                }
            }
        } catch (e: Throwable) {
            SdkLogger.e(TAG, e) { "Failed to wipe disk cache" }
        }
    }

    /**
     * Updates the cache by saving [bitmap] to the appropriate layer(s) for [policy].
     *
     * All work here is queued onto [SdkExecutors.diskIO].
     */
    @Suppress("SameParameterValue")
    private fun updateCache(policy: CacheHitPolicy, cacheKey: String, bitmap: Bitmap) {
        // All cache writes are queued on diskIO, even when the caller is already running there, so
        // a put happens after the current task ends.
        executors.diskIO.execute {
            try {
                when (policy) {
                    CacheHitPolicy.MEMORY_ONLY -> {
                        memoryCache.put(cacheKey, bitmap)
                    }
                    CacheHitPolicy.DISK_ONLY -> {
                        saveBitmapToDisk(cacheKey, bitmap)
                    }
                    CacheHitPolicy.ALL -> {
                        memoryCache.put(cacheKey, bitmap)
                        saveBitmapToDisk(cacheKey, bitmap)
                    }
                    CacheHitPolicy.NONE -> {
                        // NONE stores nothing, though the update is still logged below.
                        Unit
                    }
                }
                SdkLogger.d(TAG) { "Updated cache for $cacheKey with policy $policy" }
            } catch (t: Throwable) {
                SdkLogger.e(TAG, t) { "Failed to update cache" }
            }
        }
    }

    /**
     * Generates the cache key for the given image URL using SHA-256.
     *
     * Used as the primary key into [memoryCache] and as the file name in [diskCacheDir].
     */
    private fun keyForUrl(imageUrl: String): String = with(SFMCExtension) { imageUrl.sdkSha256() }

    /**
     * An LRU memory cache that uses the byte size of each bitmap as its weight,
     * so the cache is bounded by memory consumed rather than entry count.
     */
    private class MemoryCache(maxSizeBytes: Int) : LruCache<String, Bitmap>(maxSizeBytes) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            // byteCount is used on API levels above 12; older levels compute the same value as
            // rowBytes times height.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
                value.byteCount
            } else {
                value.rowBytes * value.height
            }
        }
    }
}
