package com.taldarel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.taldarel.support.TimeHelper;
import com.taldarel.support.instantMessenger.ImChannel;
import com.taldarel.support.instantMessenger.ImChannelListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Lists the user's message channels, newest activity first, and keeps each channel's
 * unseen-message keys and the launcher badge count current from the realtime database.
 */
public class ImChannels extends Fragment{
    Context mContext;
    PTDUser user;
    View fragmentView;
    private DatabaseReference mDatabase;
    ListView channelList;
    ArrayList<ImChannel> channels;
    ImChannelListAdapter adapter;
    TimeHelper timeHelper = new TimeHelper();
    /**
     * Stays false until every channel has had its first load. With an empty channel list it is
     * never set true.
     */
    final Boolean[] allChannelsDataInitiallyLoaded = { false };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.im_channels, container, false);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        user = new PTDUser(mContext);
        channelList = fragmentView.findViewById(R.id.im_channel_list);
        channels = ImChannel.loadSavedChannels(mContext);
        setUpChannelListAdapter();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        observeChannels();
    }

    @Override
    public void onDestroyView() {
        removeAllObservers();
        super.onDestroyView();
    }

    /**
     * Sorts before the adapter is built so the first draw is already in order. The host activity
     * must be an InstantMessengerMain or the click cast fails.
     */
    public void setUpChannelListAdapter() {
        sortChannels();

        adapter = new ImChannelListAdapter(mContext,
                R.layout.channel_list_adapter_view, channels);
        channelList.setAdapter(adapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImChannel channel = (ImChannel) channelList.getItemAtPosition(position);
                ((InstantMessengerMain)getActivity()).setCurrentChannel(channel.id);
            }
        });
    }

    public void sortChannels() {
        Collections.sort(channels, new Comparator<ImChannel>() {
            @Override
            public int compare(ImChannel o1, ImChannel o2) {
                // Ties are judged on whole milliseconds since 1970. Equal times fall back to a
                // case-insensitive name order, so "alpha" sorts before "Beta".
                if (timeHelper.dateToTimeSince1970(o1.getLastMessageTime()) == timeHelper.dateToTimeSince1970(o2.getLastMessageTime())) {
                    return (o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase()));
                } else {
                    return (o2.getLastMessageTime().compareTo(o1.getLastMessageTime())); //latest first
                }
            }
        });

    }

    /**
     * The adapter shares the channels list, so sorting in place and then notifying is enough to
     * redraw.
     */
    private void updateChannelListView() {
        sortChannels();   //resort
        adapter.notifyDataSetChanged();
    }


    /**
     * Runs removeAllObservers first so a repeat call replaces the old listeners instead of adding
     * a second set. Unseen keys are cleared because the new listeners add them back.
     */
    private void observeChannels() {
        removeAllObservers();

        for (final ImChannel channel : channels) {
            channel.unseenMessageKeys.clear();
            channel.firebaseMessagesRef = mDatabase.child("channels/" + channel.id).child("messages");
            // Only the 21 most recent messages are observed, so older unseen messages never reach
            // the unseen count or the badge.
            Query messageQuery = channel.firebaseMessagesRef.limitToLast(21);

            channel.firebaseMessageEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    String messageKey = dataSnapshot.getKey();
                    Boolean seenByUser = (Boolean)dataSnapshot.child("seenBy").child(Integer.toString(user.getUserId())).getValue();
                    // A missing seenBy entry for this user counts as unseen, the same as an
                    // explicit false.
                    if (seenByUser == null || !seenByUser) {
                        channel.unseenMessageKeys.add(messageKey);
                    }

                    try {
                        String dateStr = (String) dataSnapshot.child("date").getValue();
                        if (dateStr != null) {
                            Long dateLong;
                            try {
                                dateLong = Long.parseLong(dateStr);
                            } catch (NumberFormatException e) {
                                // An unparseable date becomes time 0, so it can only replace a
                                // last-message time that is earlier than 1970.
                                dateLong = new Long(0);
                            }
                            Date dateDate = timeHelper.timeSince1970ToDate(dateLong);
                            if (dateDate.compareTo(channel.getLastMessageTime()) > 0) {
                                channel.setLastMessageTime(dateDate);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    channel.saveToFile();
                    // Initial child events arrive before the one-off value event on the same
                    // query, so this flag is still false during the first load. That skips a
                    // resort and a badge update for every message then.
                    if (channel.initialDataLoaded) {
                        setBadgeNumber();
                        updateChannelListView();
                    }
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    String messageKey = dataSnapshot.getKey();
                    Boolean seenByUser = (Boolean)dataSnapshot.child("seenBy").child(Integer.toString(user.getUserId())).getValue();
                    // This only removes keys. A message that turns back to unseen here is not
                    // added again.
                    if (seenByUser != null && seenByUser) {
                        channel.unseenMessageKeys.remove(messageKey);
                    }

                    channel.saveToFile();
                    setBadgeNumber();
                    updateChannelListView();
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                }


            };

            messageQuery.addChildEventListener(channel.firebaseMessageEventListener);

            ValueEventListener oneOff = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Fires once, after the initial children of this query have been delivered.
                    // The badge and list are refreshed only when the last channel to finish
                    // reports in.
                    channel.initialDataLoaded = true;
                    Boolean allTrue = true;
                    for (ImChannel ch : channels) {
                        if (!ch.initialDataLoaded) {
                            allTrue = false;
                        }
                    }
                    allChannelsDataInitiallyLoaded[0] = allTrue;
                    if (allChannelsDataInitiallyLoaded[0]) {
                        setBadgeNumber();
                        updateChannelListView();
                    }

                }

                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            };

            messageQuery.addListenerForSingleValueEvent(oneOff);
        }

    }

    private void removeAllObservers() {

        // Channels that were never observed have null references and are skipped.
        for (ImChannel channel: channels) {
            if (channel.firebaseMessagesRef != null && channel.firebaseMessageEventListener != null) {
                channel.firebaseMessagesRef.removeEventListener(channel.firebaseMessageEventListener);
            }
        }
    }

    private void setBadgeNumber() {
        Integer totalUnseen = 0;

        for (ImChannel channel: channels) {
            totalUnseen += channel.getUnseenMessageCount();
        }
        ShortcutBadger.applyCount(mContext, totalUnseen);
    }
}
