/*
 * Copies a SurfaceView's current frame into a fixed-size bitmap with PixelCopy and encodes it as
 * WebP bytes for a save-slot thumbnail. The main thread checks the surface, allocates the bitmap
 * and issues the copy request. The caller then waits, with a timeout, on a CompletableDeferred
 * that the copy callback completes. A shared compare-and-set flag lets exactly one path recycle
 * the bitmap: the callback, the cancel path, the timeout path or the encode's finally. Encoding
 * runs on the IO dispatcher, and every failure except cancellation yields null instead of
 * throwing.
 */
package fenlefen.compose.savestate

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.SurfaceView
import java.io.ByteArrayOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

internal object SurfaceThumbnailCapturer {

    private const val TAG = "SaveStateThumb"

    /**
     * Captures [surfaceView] and returns WebP bytes at [width]x[height]. Any failure, invalid
     * surface or timeout returns null.
     */
    suspend fun captureWebp(
        surfaceView: SurfaceView?,
        surfaceAvailable: Boolean,
        width: Int = 320,
        height: Int = 180,
        quality: Int = 80,
        timeoutMs: Long = 1500L
    ): ByteArray? {
        // Rejects bad input before any allocation. With the defaults the bitmap is 320x180
        // ARGB_8888, which is 320*180*4 = 230,400 bytes.
        if (surfaceView == null || !surfaceAvailable || width <= 0 || height <= 0 || timeoutMs <= 0) return null
        val waiter = CompletableDeferred<Bitmap?>()
        // Only the single PixelCopy callback and the single caller ever touch the bitmap.
        val callbackReceived = AtomicBoolean(false)
        // Declared outside the main-thread block so the timeout and cancel paths can still recycle
        // a bitmap the callback never handed over.
        var sourceBitmap: Bitmap? = null

        // The flag flips only once, so the first path to call this recycles the bitmap and every
        // later call does nothing.
        fun recycleOnce(bitmap: Bitmap?) {
            if (bitmap != null && callbackReceived.compareAndSet(false, true) && !bitmap.isRecycled) bitmap.recycle()
        }

        // The view size and holder are read on the main thread. The immediate dispatcher runs in
        // place when the caller is already there.
        val callbackInstalled = withContext(Dispatchers.Main.immediate) {
            if (!surfaceAvailable || surfaceView.width <= 0 || surfaceView.height <= 0) return@withContext false
            val surface = surfaceView.holder?.surface ?: return@withContext false
            if (!surface.isValid) return@withContext false
            val bitmap = try {
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } catch (throwable: Throwable) {
                Log.w(TAG, "Thumbnail bitmap allocation failed (${width}x$height)", throwable)
                return@withContext false
            }
            sourceBitmap = bitmap
            try {
                PixelCopy.request(
                    surfaceView,
                    bitmap,
                    { result ->
                        // Exactly one side owns the bitmap: a delivered bitmap transfers to
                        // the caller's encode (which recycles it); reaching every other branch
                        // without the transfer recycles it here.
                        var delivered = false
                        if (result != PixelCopy.SUCCESS) {
                            Log.w(TAG, "PixelCopy failed with result $result")
                        } else if (waiter.complete(bitmap)) {
                            delivered = true
                        }
                        if (!delivered) recycleOnce(bitmap)
                        // Makes sure the waiter completes on every result. If the bitmap was
                        // already delivered, this call has no effect.
                        waiter.complete(null)
                    },
                    Handler(Looper.getMainLooper())
                )
                true
            } catch (throwable: IllegalArgumentException) {
                Log.w(TAG, "PixelCopy rejected surface", throwable)
                recycleOnce(bitmap)
                false
            } catch (throwable: RuntimeException) {
                Log.w(TAG, "PixelCopy request failed", throwable)
                recycleOnce(bitmap)
                false
            }
        }
        // No request was issued, so nothing will complete the waiter, and any bitmap that was
        // allocated has already been recycled.
        if (!callbackInstalled) return null

        val bitmap = try {
            withTimeoutOrNull(timeoutMs) { waiter.await() }
        } catch (throwable: CancellationException) {
            // Cancelled while waiting: neutralize the one still-pending callback so its
            // bitmap is recycled here instead of leaking into a discarded waiter.
            if (!waiter.complete(null)) recycleOnce(sourceBitmap)
            // Rethrown so the calling coroutine still observes its cancellation.
            throw throwable
        }
        if (bitmap == null) {
            // A timed-out callback may still arrive later; this observes the seal and
            // recycles its bitmap instead of keeping an allocation alive indefinitely.
            if (!waiter.complete(null)) recycleOnce(sourceBitmap)
            Log.w(TAG, "PixelCopy produced no thumbnail within ${timeoutMs}ms")
            return null
        }
        return try {
            withContext(Dispatchers.IO) {
                // Quality is clamped to 1..100: 0 becomes 1 and 150 becomes 100.
                compressWebp(bitmap, quality.coerceIn(1, 100))
            }
        } catch (throwable: CancellationException) {
            // Placed ahead of the Throwable catch so that cancellation during encoding propagates
            // instead of being logged as a compression failure.
            throw throwable
        } catch (throwable: Throwable) {
            Log.w(TAG, "WebP thumbnail compression failed", throwable)
            null
        } finally {
            // Runs after both success and failure, so the delivered bitmap is released once
            // encoding ends.
            recycleOnce(bitmap)
        }
    }

    private fun compressWebp(bitmap: Bitmap, quality: Int): ByteArray? {
        // A bitmap that another path has already recycled cannot be compressed, so no thumbnail
        // results.
        if (bitmap.isRecycled) return null
        // API 30 and later use the explicit lossy WebP format. Older releases only have the plain
        // WEBP constant.
        val format = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bitmap.CompressFormat.WEBP_LOSSY
        } else {
            @Suppress("DEPRECATION")
            Bitmap.CompressFormat.WEBP
        }
        // 16 KiB is only the starting capacity, and the stream grows for larger output.
        val output = ByteArrayOutputStream(16 * 1024)
        if (!bitmap.compress(format, quality, output)) return null
        // An empty encode counts as a failure and returns null, the same as compress returning
        // false.
        return output.toByteArray().takeIf { it.isNotEmpty() }
    }
}
