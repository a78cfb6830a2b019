/*
 * Holds two shared Gson instances that read untyped JSON numbers as Long when integral and as
 * Double otherwise.
 */
package com.ixtefen.sdk.android.gson

import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy

@JacocoExcludeGenerated
internal object GsonFactory {
    private val DefaultBuilder = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)

    val gson: Gson = DefaultBuilder.create()
    /**
     * gson is created before setPrettyPrinting changes the shared builder, so it stays compact;
     * swapping these two lines would make both pretty.
     */
    val prettyGson: Gson = DefaultBuilder.setPrettyPrinting().create()
}
