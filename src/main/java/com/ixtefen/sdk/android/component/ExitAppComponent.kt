package com.ixtefen.sdk.android.component

/**
 * A component that exits the app its own way; MSDK.exitApp asks the first one found.
 */
interface ExitAppComponent {
    /**
     * @return true when the exit was handled, so no exit dialog is needed
     */
    fun exitSdk(): Boolean
}
