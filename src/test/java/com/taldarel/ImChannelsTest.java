/*
 * Each test saves channel files and writes messages into the in-memory database, launches
 * InstantMessengerMain, then checks the list rows, the reloaded channel files or the badge counts
 * sent. setUp runs before each test, setting user 7 as the one whose seenBy entries count and
 * registering the launcher receiver. Messages written after launch test the live path through the
 * database listeners; messages written before test the first load.
 */
package com.taldarel;

import static com.taldarel.Example.badge;
import static com.taldarel.Example.channels;
import static com.taldarel.Example.launch;
import static com.taldarel.Example.message;
import static com.taldarel.Example.rows;
import static com.taldarel.Example.save;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import com.taldarel.support.instantMessenger.ImChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The channel list, unseen tracking, badge and opening a channel. The database outlives a test, so
 * each test has channel ids of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChannelsTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        new PTDUser(app).setUserId(7);
        Example.registerLauncher(app);
    }

    ListView launchList() {
        return launch().findViewById(R.id.im_channel_list);
    }

    @Test
    public void listsSavedChannelsNewestFirst() {
        // Times 1000, 3000 and 2000, so newest first gives New, Mid, Old; no messages, so each
        // count is 0.
        save(app, "lista", "Old", 1000);
        save(app, "listb", "New", 3000);
        save(app, "listc", "Mid", 2000);
        assertEquals(List.of("New 0", "Mid 0", "Old 0"), rows(launchList()));
    }

    @Test
    public void equalTimesSortByNameIgnoringCase() {
        // Equal times fall back to the name with case ignored: alpha comes before Beta, though "B"
        // sorts before "a" by char code.
        save(app, "tieB", "Beta", 1000);
        save(app, "tieA", "alpha", 1000);
        assertEquals(List.of("alpha 0", "Beta 0"), rows(launchList()));
    }

    @Test
    public void newMessagesCountUntilSeenAndMoveTheChannelUp() {
        save(app, "livea", "Alpha", 2000);
        save(app, "liveb", "Beta", 1000);
        ListView list = launchList();
        // Written after launch with date 5000, later than Alpha's 2000, so Beta moves to the top
        // with one unseen.
        message("liveb", "m1", "5000", false);
        assertEquals(List.of("Beta 1", "Alpha 0"), rows(list));
        // Reading the file back shows the new key and time were saved, not only shown.
        ImChannel saved = ImChannel.loadSavedChannels(app).stream().filter(c -> c.id.equals("liveb")).findFirst().get();
        assertEquals(List.of("m1"), saved.unseenMessageKeys);
        assertEquals(5000, saved.getLastMessageTime().getTime());
        // Once user 7 has seen it the count drops to 0, but Beta stays first since its last
        // message time stays 5000.
        channels.child("liveb/messages/m1/seenBy/7").setValue(true);
        assertEquals(List.of("Beta 0", "Alpha 0"), rows(list));
    }

    @Test
    public void onlyTheLast21MessagesCountAndNoEntryIsUnseen() {
        save(app, "busy", "Busy", 0);
        // %02d keeps key order equal to number order, so of m00 to m24 only the last 21, m04 to
        // m24, are counted, and each, having no seenBy, is unseen.
        for (int i = 0; i < 25; i++) {
            message("busy", String.format("m%02d", i), "1000", null);
        }
        assertEquals(List.of("Busy 21"), rows(launchList()));
    }

    @Test
    public void olderOrUnparseableDatesLeaveTheTime() {
        save(app, "dateA", "A", 5000);
        save(app, "dateB", "B", 5000);
        ListView list = launchList();
        // Neither date moves A past 5000 (1000 is older, the other is not a number), so A ties
        // with B and sorts by name, yet both messages still count as unseen.
        message("dateA", "m1", "1000", false);
        message("dateA", "m2", "not a date", false);
        assertEquals(List.of("A 2", "B 0"), rows(list));
    }

    @Test
    public void badgeGetsTheTotalOnceAllChannelsLoadedAndOnEachChangeUntilDestroyed() {
        save(app, "badgea", "A", 0);
        save(app, "badgeb", "B", 0);
        message("badgea", "m1", "1000", false);
        message("badgeb", "m1", "1000", false);
        message("badgeb", "m2", "1000", false);
        // Unseen counts of 1 and 2 give a single broadcast of 3 once both channels have loaded,
        // not one per channel.
        ActivityController<InstantMessengerMain> screen = Robolectric.buildActivity(InstantMessengerMain.class).setup();
        assertEquals(List.of(3), badge(app));
        // Each change after loading sends the new total: 3 - 1 = 2 here, then a new unseen message
        // gives 3.
        channels.child("badgeb/messages/m2/seenBy/7").setValue(true);
        assertEquals(List.of(3, 2), badge(app));
        message("badgea", "m2", "2000", false);
        assertEquals(List.of(3, 2, 3), badge(app));
        // After destroy a change sends nothing, so the list stays 3, 2, 3.
        screen.destroy();
        channels.child("badgea/messages/m2/seenBy/7").setValue(true);
        assertEquals(List.of(3, 2, 3), badge(app));
    }

    @Test
    public void tappingARowOpensItsChannel() {
        save(app, "opena", "First", 2000);
        save(app, "openb", "Second", 1000);
        InstantMessengerMain main = launch();
        ListView list = main.findViewById(R.id.im_channel_list);
        // Row 1 is Second, as its 1000 is older than First's 2000, and the tap records its id.
        list.performItemClick(null, 1, 1);
        assertEquals("openb", main.currentChannelId);
    }
}
