package com.ixtefen.sdk.android.model

/**
 * Each value equals the matching android.app.PendingIntent FLAG_ constant; UPDATE_CURRENT's
 * 0x8000000 is bit 27, one below CANCEL_CURRENT. All four bits are distinct, so values can be
 * OR-ed.
 */
enum class PendingIntentFlag(val value: Int) {

    /*
        Flag indicating that if the described PendingIntent already exists,
        the current one should be canceled before generating a new one.
        <p>Use this only extremely sparingly! Typically you would use
        {@link #FLAG_UPDATE_CURRENT} instead (or more rarely
        {@link #FLAG_ONE_SHOT} if you really have convictions that
        the resulting PendingIntent should never be used more than once).
     */
    CANCEL_CURRENT(0x10000000),

    /*
        Flag indicating that if the described PendingIntent does not already exist,
        then simply return null instead of creating it.
     */
    NO_CREATE(0x20000000),

    /*
        Flag indicating that the created PendingIntent can be used only once.
     */
    ONE_SHOT(0x40000000),

    /*
        Flag indicating that if the described PendingIntent already exists,
        then keep it but replace its extra data with what is in this new Intent.
     */
    UPDATE_CURRENT(0x8000000)
}
