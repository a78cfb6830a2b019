/*
 * Keeps the user's privacy policy consent status in app-private shared preferences and notifies
 * registered listeners. Reads go straight to storage. setStatus writes the value and then calls
 * each listener on the main dispatcher. Consent counts as agreed when no IPrivacyPolicyInitializer
 * component is loaded.
 */
package com.ixtefen.sdk.android.privacy

import android.content.Context
import android.content.SharedPreferences
import com.ixtefen.sdk.android.MSDK
import com.ixtefen.sdk.android.component.ComponentLoader
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PrivacyPolicyManager {

    private const val KEY_STATUS = "status"

    /**
     * The copy-on-write set lets a listener remove itself during the forEach in setStatus without
     * breaking iteration.
     */
    private val listeners = CopyOnWriteArraySet<OnConsentListener>()

    private val sharedPreference: SharedPreferences
        get() = MSDK.application.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE)

    /**
     * This is evaluated once on first use, so components loaded later are not counted.
     */
    private val hasInitializer: Boolean by lazy {
        ComponentLoader.getComponents(IPrivacyPolicyInitializer::class).count() > 0
    }

    @JvmStatic
    @PrivacyPolicyStatus
    fun getStatus(): Int {
        return sharedPreference.getInt(KEY_STATUS, PrivacyPolicyStatus.UNKNOWN)
    }

    @JvmStatic
    fun addOnConsentListener(listener: OnConsentListener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeOnConsentListener(listener: OnConsentListener) {
        listeners.remove(listener)
    }

    @JvmStatic
    fun isAgreed(): Boolean {
        // With no initializer component, this returns true whatever status is stored.
        return getStatus() == PrivacyPolicyStatus.AGREED || !hasInitializer
    }

    @JvmStatic
    fun setStatus(@PrivacyPolicyStatus status: Int) {
        // Main.immediate runs the block at once when already on the main thread and otherwise
        // posts it there.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            sharedPreference.edit().apply {
                putInt(KEY_STATUS, status)
                apply()
            }
            listeners.forEach {
                // UNKNOWN and PENDING are stored but notify no listener.
                when (status) {
                    PrivacyPolicyStatus.AGREED -> it.onAgreed()
                    PrivacyPolicyStatus.REJECTED -> it.onRejected()
                }
            }
        }
    }

    interface OnConsentListener {
        fun onAgreed()
        fun onRejected()
    }
}
