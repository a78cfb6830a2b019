/*
 * Dialog that acts as a LifecycleOwner by forwarding its own callbacks into a LifecycleRegistry:
 * onCreate moves it to CREATED, onStart sends start and resume to reach RESUMED, and onStop sends
 * pause and stop to drop back to CREATED. The dialog has no destroy callback of its own, so
 * destroy() must be called explicitly, as showDialogSafely does for LifecycleDialog instances, to
 * reach DESTROYED.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal open class LifecycleDialog(context: Context, themeResId: Int = 0) :
    BaseDialog(context, themeResId), LifecycleOwner {

    private val lifecycleRegistry by lazy { LifecycleRegistry(this) }

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    fun destroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override fun onStop() {
        super.onStop()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }
}
