package com.taldarel;

import android.app.Activity;

/**
 * The sign-in screen that PTDUser.resetAndReauth's intent opens. The sign-in service (Firebase
 * Authentication) is not part of this code: this is a plain screen that stands in for it.
 */
public class Authenticate extends Activity {
}
