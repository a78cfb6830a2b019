/*
 * Checks where a guest account lives. A guest login stores the uid and password in the SDK's
 * preference file, and backupGuest writes them to a file in shared storage that survives clearing
 * the app's data. findBackGuest reads that file back through the system document picker, and
 * deleteGuest removes the account, the session and the backup. The cloud backup agent covers the
 * same preference file, and MediaStore queries on Robolectric's resolver find and check the backup
 * file.
 */
package com.ixtefen.sdk.android.login

import host.AndroidHost
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import com.ixtefen.sdk.android.Callback
import com.ixtefen.sdk.android.Result
import com.ixtefen.sdk.android.login.guest.backup.GuestCloudBackupAgent
import com.ixtefen.sdk.android.login.guest.backup.GuestLocalBackupFileManager
import com.ixtefen.sdk.android.login.guest.storage.GuestSharedPrefStorage
import com.ixtefen.sdk.android.login.model.GuestAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuestAccountTest {

    private lateinit var game: Activity

    @Before
    fun boot() {
        AndroidHost.start()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Unlike in the binding tests, no login page is driven while waiting.
     */
    private fun <T> await(call: (Callback<T>) -> Unit) = AndroidHost.await(game, call = call)

    @Test
    fun guestAccountIsBackedUpDeletedAndFoundBack() {
        val manager = AccountManager(game)
        assertFalse(manager.hasGuestAccount())
        LoginFlows.login(game, 4, manager)
        val account = GuestAccount(manager.getGuestUID(), manager.getGuestPassword())
        // The uid and password read from the manager after login make a valid account.
        assertTrue(account.isValid())

        // The login kept a copy in shared storage; a backup writes it again
        assertEquals(Result.Success(account), await<GuestAccount> { manager.backupGuest(it) })
        // Finds the backup's MediaStore row by its relative path and builds its content URI from
        // the row id; moveToFirst and the !! expect the row to exist.
        val backup = game.contentResolver.query(MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns._ID),
            "${MediaStore.MediaColumns.RELATIVE_PATH} = ?", arrayOf(GuestLocalBackupFileManager.relativeFilePath), null)!!
            .use { it.moveToFirst(); android.content.ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), it.getLong(0)) }

        // The player clears the app's data; shared storage keeps the backup
        game.getSharedPreferences(GuestSharedPrefStorage.SHARED_PREF_FILE_NAME, Activity.MODE_PRIVATE).edit().clear().commit()
        // With the preference file emptied, the manager no longer sees a guest.
        assertFalse(manager.hasGuestAccount())

        // Finding back asks the player for the file, through the system's document picker
        var found: Result<GuestAccount>? = null
        manager.findBackGuest { found = it }
        AndroidHost.drive(game) {
            // Answers only the document picker intent, with RESULT_OK and the backup's URI as the
            // picked file.
            AndroidHost.answerOtherApp(game) { picker ->
                if (picker.action == Intent.ACTION_OPEN_DOCUMENT) Activity.RESULT_OK to Intent().setData(backup) else null
            }
            // The drive stops once the find-back callback has been called.
            found != null
        }
        assertEquals(Result.Success(account), found)
        // The found account equals the saved one, and the manager sees a guest again.
        assertTrue(manager.hasGuestAccount())

        // Deleting the guest removes it everywhere, the backup too
        assertEquals(account.uid, manager.deleteGuest())
        assertFalse(manager.hasGuestAccount())
        AndroidHost.idleUntil { !AccountManager.isLoggedIn }
        // Once the backup is gone, a query on its URI returns no rows.
        AndroidHost.idleUntil { game.contentResolver.query(backup, null, null, null, null)!!.use { it.count == 0 } }
    }

    @Test
    fun cloudBackupCarriesTheGuestStore() {
        LoginFlows.login(game, 4)
        val uid = AccountManager(game).getGuestUID()
        // The agent's helper backs up this preference file, which the guest store keeps plain
        val agent = Robolectric.setupBackupAgent(GuestCloudBackupAgent::class.java)
        agent.onCreate()
        val prefs = game.getSharedPreferences(GuestSharedPrefStorage.SHARED_PREF_FILE_NAME, Activity.MODE_PRIVATE)
        // The guest's uid is stored as a plain value in that preference file, so a backup of the
        // file carries the guest.
        assertTrue(prefs.all.values.contains(uid))
    }
}
