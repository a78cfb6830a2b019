/*
 * Produces a bitmap for a video Uri, first trying a system thumbnail built from the video's file
 * path and falling back to a frame read with MediaMetadataRetriever. toBitmap picks the target
 * size and switches to the IO dispatcher. getVideoFrame opens a retriever through use, which
 * releases it on every path, and frameOf reads the frame. Failures at either stage are logged and
 * become null instead of exceptions.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.util.Size
import com.ixtefen.sdk.android.BuildEnv
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.executor.MSDKDispatchers
import com.ixtefen.sdk.android.log.Logger
import com.ixtefen.sdk.android.model.FileType
import com.ixtefen.sdk.android.utils.UriUtils
import java.io.File
import kotlinx.coroutines.withContext

/**
 * This class use `MediaMetadataRetriever` and `ThumbnailUtils` to return bitmap of a video uri.
 */
internal class VideoUriBitmapDecoder : UriBitmapDecoder {
    /**
     * Logs and returns null if setting the data source or reading the frame throws.
     */
    private suspend fun getVideoFrame(videoUri: Uri, targetSize: Size) = withContext(MSDKDispatchers.IO) {
        runCatching {
            use(MediaMetadataRetriever()) { retriever ->
                frameOf(videoUri, targetSize, retriever)
            }
        }.onFailure {
            Logger.i("decode video frame failed, $videoUri")
        }.getOrNull()
    }

    private fun frameOf(videoUri: Uri, targetSize: Size, retriever: MediaMetadataRetriever): Bitmap? {
        retriever.setDataSource(MSDK.application, videoUri)
        return if (BuildEnv.Version.isAndroid8Above()) {
            // On Android 8 and above, this asks for the sync frame at or after 1000 microseconds,
            // scaled to targetSize. Older versions take the no-argument frame without scaling.
            retriever.getScaledFrameAtTime(/* timeUs = */1000, MediaMetadataRetriever.OPTION_NEXT_SYNC, targetSize.width,
                targetSize.height)
        } else {
            retriever.frameAtTime
        }
    }

    private fun use(retriever: MediaMetadataRetriever, function: (MediaMetadataRetriever) -> Bitmap?): Bitmap? {
        // MediaMetadataRetriever is AutoCloseable only from Android 10, so older versions release
        // it in a finally block instead.
        return if (BuildEnv.Version.isAndroid10orAbove()) {
            retriever.use(function)
        } else {
            try {
                function(retriever)
            } finally {
                retriever.release()
            }
        }
    }

    override suspend fun toBitmap(uri: Uri, size: Size?): Bitmap? {
        // A null size becomes 512x512, which is used by both the thumbnail path and the frame
        // fallback.
        val targetSize = size ?: Size(512, 512)
        return withContext(MSDKDispatchers.IO) {
            val thumbnail = runCatching {
                // If no file path resolves, the thumbnail is null and toBitmap falls through to
                // the retriever.
                val videoPath = UriUtils.getFilePath(uri, FileType.VIDEO) ?: return@runCatching null
                if (BuildEnv.Version.isAndroid10orAbove()) {
                    ThumbnailUtils.createVideoThumbnail(File(videoPath), targetSize, null)
                } else {
                    // todo fix warning:height and width is ignored
                    @Suppress("DEPRECATION")
                    ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND)
                }
            }
            // Both a thrown error and a null thumbnail lead to getVideoFrame, but only the thrown
            // error is logged.
            thumbnail.onFailure {
                Logger.i("decode video thumbnail failed $uri")
            }.getOrNull() ?: getVideoFrame(uri, targetSize)
        }
    }
}
