/*
 * Loads a bitmap into an ImageView on a coroutine. `load` first shows the target's placeholder and
 * cancels any job already stored on the view. It then launches a main-thread coroutine that waits
 * for the view's size if needed, fetches the bitmap through ImageCacheManager.getOrPut and applies
 * circular or corner-radius shaping. The running Job is kept in the view's tag through
 * LoadImageJobManager, which is how a later load on the same view finds and cancels this one. An
 * attach-state listener cancels the job when the view leaves its window, and each completion path
 * removes the tag only if it still holds its own job.
 */
package com.ixtefen.sdk.android.image

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.util.Size
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.coroutineScope
import com.ixtefen.sdk.android.exts.toBitmap
import com.ixtefen.sdk.android.exts.toCircular
import com.ixtefen.sdk.android.exts.toRoundedCorner
import com.ixtefen.sdk.android.utils.ImageTarget
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@JacocoExcludeGenerated
internal class LoadImageJob(
    private val imageView: ImageView,
) {

    private val context = imageView.context
    private val coroutineScope = context.coroutineScope
    /**
     * The coroutine body reads the view through this reference and skips applying the result when
     * it returns null.
     */
    private val imageViewRef = WeakReference(imageView)

    // Waits for the next layout pass when the view has not been measured yet.
    private suspend fun getTargetSize(view: ImageView): Size? {
        // Returns at once only when both dimensions are positive; a view measured as 300x0 still
        // falls through to waiting for layout.
        return if (view.width > 0 && view.height > 0) {
            Size(view.width, view.height)
        } else {
            suspendCancellableCoroutine { continuation ->
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself on its first call, so it resumes the
                        // continuation at most once even though global layout fires repeatedly;
                        // the isAlive check avoids calling into a dead observer.
                        view.viewTreeObserver.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(
                                this,
                        )

                        // A view still zero in either dimension after layout yields null, which
                        // the caller passes on as the size hint.
                        val size = if (view.width > 0 && view.height > 0) {
                            Size(view.width, view.height)
                        } else {
                            null
                        }
                        // Skips resuming after cancellation, and the catch absorbs the
                        // IllegalStateException from a resume that races with completion.
                        if (continuation.isActive) {
                            try {
                                continuation.resume(size)
                            } catch (ignored: IllegalStateException) {
                            }
                        }
                    }
                }

                view.viewTreeObserver.addOnGlobalLayoutListener(listener)

                // On cancellation the listener is detached so the observer stops referencing this
                // coroutine.
                continuation.invokeOnCancellation {
                    view.viewTreeObserver.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(
                            listener,
                    )
                }
            }
        }
    }

    /**
     * A null bitmap leaves the view unchanged, so the placeholder set by load stays visible;
     * circular shaping wins over cornerRadius when both are set.
     */
    private fun setImage(view: ImageView, target: ImageTarget, bitmap: Bitmap?) {
        if (bitmap != null) {
            if (target.isCircular) {
                view.setImageDrawable(bitmap.toCircular())
            } else if (target.cornerRadius > 0) {
                view.setImageDrawable(bitmap.toRoundedCorner(target.cornerRadius))
            } else {
                view.setImageBitmap(bitmap)
            }
        }
    }

    private fun setPlaceHolder(view: ImageView, target: ImageTarget) {
        // A null placeholder clears the view's drawable. ColorDrawables are shaped directly, while
        // other drawables are converted to a bitmap first, and a null from toBitmap also clears
        // the view.
        view.setImageDrawable(
                target.placeHolder?.let { placeHolder ->
                    when (placeHolder) {
                        is ColorDrawable -> {
                            when {
                                target.isCircular  -> placeHolder.toCircular()
                                target.cornerRadius > 0 ->
                                    placeHolder.toRoundedCorner(target.cornerRadius)
                                else -> placeHolder
                            }
                        }
                        else             -> {
                            when {
                                target.isCircular  -> placeHolder.toBitmap()
                                        ?.toCircular()
                                target.cornerRadius > 0 -> placeHolder.toBitmap()
                                        ?.toRoundedCorner(target.cornerRadius)
                                else               -> placeHolder
                            }
                        }
                    }
                },
        )
    }

    /**
     * Removes the tag only when it still holds currentJob, so an older load that finishes or is
     * cancelled never clears the job of a newer load that replaced it.
     */
    private fun clearJob(view: ImageView, currentJob: Job) {
        if (LoadImageJobManager.getJob(view) == currentJob) {
            LoadImageJobManager.clearJob(view)
        }
    }

    /**
     * Touches the view directly, so it must be called on the main thread. The previous job is
     * cancelled before the new one is launched, and setJob runs last to replace the tag.
     */
    fun load(imageTarget: ImageTarget) {
        setPlaceHolder(imageView, imageTarget)
        LoadImageJobManager.getJob(imageView)?.cancel()
        // With Dispatchers.Main.immediate the body starts right away when load runs on the main
        // thread, continuing until its first suspension.
        val job = coroutineScope.launch(Dispatchers.Main.immediate) {
            // A null uri skips the fetch and leaves bitmap null, so only the placeholder remains;
            // the size hint is null when the view is gone or never gets a non-zero size.
            val bitmap = imageTarget.uri?.let { uri ->
                ImageCacheManager.getOrPut(
                        uri = uri,
                        size = imageViewRef.get()?.run { getTargetSize(this) },
                )
            }

            // If the view has been collected meanwhile, nothing is set and the tag is left as it
            // is.
            imageViewRef.get()?.apply {
                setImage(this, imageTarget, bitmap)
                // coroutineContext.job is this coroutine's own Job, the same object setJob stores.
                clearJob(this, coroutineContext.job)
            }
        }

        // The load is cancelled once the view is detached from its window.
        if (imageView.isAttachedToWindow) {
            // Attached now: watch for the next detach, which removes the listener, cancels the
            // load and clears the tag if it still holds this job.
            val view = imageView
            if (view.isAttachedToWindow) {
                view.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) = Unit

                            override fun onViewDetachedFromWindow(v: View) {
                                view.removeOnAttachStateChangeListener(this)
                                job.cancel()
                                clearJob(imageView, job)
                            }
                        },
                )
            } else {
                job.cancel()
                clearJob(imageView, job)
            }
        } else {
            // Not yet attached: wait for the first attach, then install the same detach watcher; a
            // view that never attaches keeps its load running until it completes or a later load
            // cancels it.
            imageView.addOnAttachStateChangeListener(
                    object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View) {
                            imageView.removeOnAttachStateChangeListener(this)

                            if (imageView.isAttachedToWindow) {
                                val view = imageView
                                view.addOnAttachStateChangeListener(
                                        object : View.OnAttachStateChangeListener {
                                            override fun onViewAttachedToWindow(v: View) = Unit

                                            override fun onViewDetachedFromWindow(v: View) {
                                                view.removeOnAttachStateChangeListener(this)
                                                job.cancel()
                                                clearJob(imageView, job)
                                            }
                                        },
                                )
                            } else {
                                job.cancel()
                                clearJob(imageView, job)
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View) = Unit
                    },
            )
        }

        // Stored last, so a later load on this view, or the detach listener through clearJob, sees
        // this job.
        LoadImageJobManager.setJob(imageView, job)
    }
}
