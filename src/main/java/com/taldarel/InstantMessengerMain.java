/*
 * Hosts the ImChannels fragment in the content view and keeps the last id passed to
 * setCurrentChannel in currentChannelId, which the tests read after a row tap.
 */
package com.taldarel;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** The launcher activity: shows the user's channels (ImChannels) and records the one picked. */
public class InstantMessengerMain extends FragmentActivity {
    String currentChannelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after recreation the fragment manager restores the fragment, and
        // adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ImChannels()).commit();
        }
    }

    public void setCurrentChannel(String channelId) {
        currentChannelId = channelId;
    }
}
