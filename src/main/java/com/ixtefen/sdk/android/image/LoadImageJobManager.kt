/*
 * Keeps at most one load Job per ImageView in a view tag under a fixed resource id; getJob returns
 * null when the tag is absent or not a Job.
 */
package com.ixtefen.sdk.android.image

import android.widget.ImageView
import com.ixtefen.sdk.android.R
import kotlinx.coroutines.Job

internal object LoadImageJobManager {

    fun clearJob(imageView: ImageView) {
        imageView.setTag(R.id.msdk_tag_id_for_load_image_job, null)
    }

    fun getJob(imageView: ImageView): Job? {
        return imageView.getTag(R.id.msdk_tag_id_for_load_image_job) as? Job
    }

    fun setJob(imageView: ImageView, job: Job) {
        imageView.setTag(R.id.msdk_tag_id_for_load_image_job, job)
    }
}
