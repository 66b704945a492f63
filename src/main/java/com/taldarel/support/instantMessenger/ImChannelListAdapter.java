/*
 * Turns a list of channels into rows of the given layout. ArrayAdapter holds the list and answers
 * getItem; getView inflates a row only when no recycled view is passed in, then writes the
 * channel's name and the size of its unseenMessageKeys into the two text views.
 */
package com.taldarel.support.instantMessenger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.taldarel.R;

import java.util.ArrayList;

/** Shows each channel as a row of its name and its unseen message count. */
public class ImChannelListAdapter extends ArrayAdapter<ImChannel> {
    int resource;

    public ImChannelListAdapter(Context context, int resource, ArrayList<ImChannel> channels) {
        super(context, resource, channels);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, so both are always rewritten for the new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        ImChannel channel = getItem(position);
        ((TextView) convertView.findViewById(R.id.channel_name)).setText(channel.getName());
        ((TextView) convertView.findViewById(R.id.channel_unseen_count))
                .setText(Integer.toString(channel.getUnseenMessageCount()));
        return convertView;
    }
}
