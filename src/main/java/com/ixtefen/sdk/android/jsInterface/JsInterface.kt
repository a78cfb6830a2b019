package com.ixtefen.sdk.android.jsInterface

/**
 * An object added to web views as a JavaScript interface under [name].
 */
interface JsInterface {
    val name: String
}
