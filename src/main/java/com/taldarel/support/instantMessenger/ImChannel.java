/*
 * Holds one channel's state: its name, last message time and the keys of its unseen messages, plus
 * a database reference, a listener and a loaded flag that other code sets. saveToFile writes the
 * id, name, time and keys as one JSON object; loadSavedChannels scans the files folder and
 * rebuilds a channel from each file with the prefix. The reference, the listener and
 * initialDataLoaded are never saved, so a loaded channel starts with them null and false. Neither
 * method throws: failures are logged and the call goes on.
 */
package com.taldarel.support.instantMessenger;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * A message channel of the user's. Each channel is saved to a file of its own, "imChannel_" + id,
 * in the app's files folder.
 */
public class ImChannel {
    private static final String FILE_PREFIX = "imChannel_";
    Context mContext;
    public String id;
    String name;
    /** Time 0 until the channel has a message. */
    Date lastMessageTime = new Date(0);
    /**
     * The unseen count shown in the list is the size of this list, so a key added twice counts
     * twice.
     */
    public ArrayList<String> unseenMessageKeys = new ArrayList<>();
    public DatabaseReference firebaseMessagesRef;
    public ChildEventListener firebaseMessageEventListener;
    /** False until the channel's first load from the database is done. */
    public boolean initialDataLoaded = false;

    public ImChannel(Context ctx, String id, String name) {
        mContext = ctx;
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Date getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(Date time) {
        lastMessageTime = time;
    }

    public int getUnseenMessageCount() {
        return unseenMessageKeys.size();
    }

    public void saveToFile() {
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            json.put("name", name);
            json.put("lastMessageTime", lastMessageTime.getTime());
            json.put("unseenMessageKeys", new JSONArray(unseenMessageKeys));
            // MODE_PRIVATE replaces any earlier file for this id, so each save writes the whole
            // channel over the last one.
            FileOutputStream out = mContext.openFileOutput(FILE_PREFIX + id, Context.MODE_PRIVATE);
            // JSONObject.toString has no line breaks, which is why loadSavedChannels can read the
            // whole object with a single readLine.
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("Exception", "Save channel failed: " + e.toString());
        }
    }

    /** Reads back every channel saved in the app's files folder. */
    public static ArrayList<ImChannel> loadSavedChannels(Context ctx) {
        ArrayList<ImChannel> channels = new ArrayList<>();
        // Files without the prefix are skipped; the result follows fileList order, not time order.
        for (String fileName : ctx.fileList()) {
            if (!fileName.startsWith(FILE_PREFIX)) {
                continue;
            }
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(ctx.openFileInput(fileName), "UTF-8"));
                // The id and name are taken from the JSON, not from the file name.
                JSONObject json = new JSONObject(in.readLine());
                in.close();
                ImChannel channel = new ImChannel(ctx, json.getString("id"), json.getString("name"));
                channel.lastMessageTime = new Date(json.getLong("lastMessageTime"));
                JSONArray keys = json.getJSONArray("unseenMessageKeys");
                for (int i = 0; i < keys.length(); i++) {
                    channel.unseenMessageKeys.add(keys.getString(i));
                }
                channels.add(channel);
            } catch (Exception e) {
                Log.e("Exception", "Load channel failed: " + e.toString());
            }
        }
        return channels;
    }
}
