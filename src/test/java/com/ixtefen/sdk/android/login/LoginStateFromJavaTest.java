/*
 * Reads AccountManager's session state from Java through its static accessors, before and after a
 * platform 13 login that LoginFlows drives.
 */
package com.ixtefen.sdk.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import host.AndroidHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's Java side reads the session state through the static API. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateFromJavaTest {
    @Test
    public void sessionStateIsReadFromJava() {
        // Java reaches Kotlin objects through INSTANCE, and the SDK is started before any state is
        // read.
        AndroidHost.INSTANCE.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any login there is no session and no last login record.
        assertFalse(AccountManager.isLoggedIn());
        assertNull(AccountManager.getLastLoginRecord());
        LoginFlows.INSTANCE.login(game, 13, new AccountManager(game));
        assertTrue(AccountManager.isLoggedIn());
        // The session's platform and the record's platform both show 13, and the record is valid.
        assertEquals(13, AccountManager.getLoginPlatformType());
        assertEquals(13, AccountManager.getLastLoginRecord().getLoginPlatform());
        assertTrue(AccountManager.getLastLoginRecord().isValid());
    }
}
