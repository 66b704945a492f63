package com.taldarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.taldarel.support.instantMessenger.ImChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The README's start (mvn -q test -Dtest=Example): saves three channels, writes messages into the
 * stand-in database as the app's other clients would, registers a launcher's badge receiver,
 * launches InstantMessengerMain and prints its rows and the badge count; then marks a message seen.
 * The tests use its helpers too.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The stub database is one instance per process, so what is written under this reference stays
     * for every later test.
     */
    static final DatabaseReference channels = FirebaseDatabase.getInstance().getReference().child("channels");

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The seenBy entries written below are keyed "7", matching this user id.
        new PTDUser(app).setUserId(7);
        save(app, "general", "General", 0);
        save(app, "random", "random", 0);
        save(app, "news", "News", 0);
        // general has m1 seen and m2 not; random has two messages not seen; news has none.
        message("general", "m1", "1765000000000", true);
        message("general", "m2", "1765000100000", false);
        message("random", "m1", "1765000200000", false);
        message("random", "m2", "1765000300000", false);
        registerLauncher(app);
        ListView list = launch().findViewById(R.id.im_channel_list);
        System.out.println("rows: " + rows(list) + "; badge counts sent: " + badge(app));
        // This changes a child under random/messages, which the stub reports to listeners as a
        // changed child at once.
        channels.child("random/messages/m1/seenBy/7").setValue(true);
        System.out.println("random/m1 seen, rows: " + rows(list) + "; badge counts sent: " + badge(app));
    }

    static void save(Application app, String id, String name, long lastMessageTime) {
        ImChannel channel = new ImChannel(app, id, name);
        channel.setLastMessageTime(new Date(lastMessageTime));
        channel.saveToFile();
    }

    /** Writes a message; seen is its seenBy entry for user 7, or null for none. */
    static void message(String channelId, String key, String date, Boolean seen) {
        Map<String, Object> message = new HashMap<>();
        message.put("date", date);
        // A null seenBy is dropped by the stub's setValue, so the stored message has no seenBy
        // entry at all.
        message.put("seenBy", seen == null ? null : Map.of("7", seen));
        // setValue replaces the whole message node and tells listeners before it returns.
        channels.child(channelId + "/messages/" + key).setValue(message);
    }

    /** Does what the device's launcher does: takes the badge broadcast. */
    static void registerLauncher(Application app) {
        // Any component name works; what matters is a receiver whose filter matches the badge
        // action, so a query for receivers of that action finds one.
        ComponentName receiver = new ComponentName("launcher", "launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
    }

    static InstantMessengerMain launch() {
        // setup runs the activity through create, start and resume, so the fragment's views exist
        // when this returns.
        return Robolectric.buildActivity(InstantMessengerMain.class).setup().get();
    }

    /** Each row as the list shows it: the name, then the unseen count. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh row per position with no recycled view, so each read shows the adapter's
            // current data.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.channel_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.channel_unseen_count)).getText());
        }
        return rows;
    }

    /** The counts of the badge broadcasts sent so far, in order. */
    static List<Integer> badge(Application app) {
        List<Integer> counts = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Every broadcast sent so far is read, not only badge ones; one without the extra
            // gives -1.
            counts.add(intent.getIntExtra("badge_count", -1));
        }
        return counts;
    }
}
