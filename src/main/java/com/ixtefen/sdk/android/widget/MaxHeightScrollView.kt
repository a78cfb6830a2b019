/*
 * ScrollView that caps its measured height: a maxHeight read from the MaxHeightScrollView
 * styleable attribute, or set later through setMaxHeight, replaces the parent's height constraint
 * with an AT_MOST bound during measurement.
 */
package com.ixtefen.sdk.android.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.ixtefen.sdk.android.R
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated

@JacocoExcludeGenerated
internal class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ScrollView(context, attrs, defStyleAttr) {
    private var maxHeight: Int = 0

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView)
        try {
            maxHeight =
                typedArray.getDimensionPixelSize(
                    R.styleable.MaxHeightScrollView_maxHeight,
                    0,
                )
        } finally {
            typedArray.recycle()
        }
    }

    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A positive maxHeight overrides the parent spec entirely, e.g. 300px gives AT_MOST 300
        // even when the parent offered EXACTLY 500; zero or less keeps the parent spec unchanged.
        val heightMeasureSpec =
            if (maxHeight > 0) {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
