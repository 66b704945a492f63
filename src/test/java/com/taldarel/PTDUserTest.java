/*
 * Checks PTDUser against the app's shared preferences: each setter's value is read back by a fresh
 * PTDUser, loadUser fails once the token is "none" or the user id is 0, resetAndReauth gives an
 * intent for Authenticate and stores "none" as the token, and hasLoggedInThisVersion turns true
 * after saveLastLoggedInVersionCode.
 */
package com.taldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user store, sign-out and version check. */
@RunWith(RobolectricTestRunner.class)
public class PTDUserTest {
    Application app = RuntimeEnvironment.getApplication();

    PTDUser signedIn() {
        PTDUser user = new PTDUser(app);
        user.setUserId(5);
        user.setToken("abc");
        return user;
    }

    @Test
    public void settersPersistAndLoadUserNeedsTokenAndUserId() {
        PTDUser user = signedIn();
        user.setClientId(42);
        user.setClientUserName("Bo");
        assertTrue(new PTDUser(app).loadUser());
        assertEquals(42, new PTDUser(app).getClientId());
        // The client user name is stored under "username" followed by the client id, here
        // username42.
        assertEquals("Bo", app.getSharedPreferences("com.taldarel", Context.MODE_PRIVATE).getString("username42", null));
        user.setToken("none");
        assertFalse(new PTDUser(app).loadUser());
        user.setToken("abc");
        user.setUserId(0);
        assertFalse(new PTDUser(app).loadUser());
    }

    @Test
    public void resetAndReauthClearsStoredLoginOnly() {
        PTDUser user = signedIn();
        Intent intent = user.resetAndReauth();
        assertEquals(Authenticate.class.getName(), intent.getComponent().getClassName());
        // The object keeps its user id after the reset; only the stored token changes.
        assertEquals(5, user.getUserId());
        assertEquals("none", new PTDUser(app).getToken());
        assertFalse(new PTDUser(app).loadUser());
    }

    @Test
    public void hasLoggedInThisVersionAfterSavingIt() {
        PTDUser user = new PTDUser(app);
        // Nothing saved yet for this version, so the check is false.
        assertFalse(user.hasLoggedInThisVersion());
        user.saveLastLoggedInVersionCode();
        assertTrue(user.hasLoggedInThisVersion());
    }
}
