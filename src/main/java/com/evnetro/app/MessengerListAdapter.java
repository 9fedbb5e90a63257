/*
 * Binds each JSON message object to one list row, showing the sender nickname, the message text
 * and the timestamp as a local date and time. Rows are reused through convertView. A JSONException
 * is logged and the row is still returned; fields from the failing key onward keep whatever text
 * the reused row held.
 */
package com.evnetro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerListAdapter extends ArrayAdapter<JSONObject> {
    Context context;
    /**
     * The same list is given to the superclass, so the adapter's count and this field read from
     * one list.
     */
    ArrayList<JSONObject> data;

    public MessengerListAdapter(Context context, ArrayList<JSONObject> data) {
        super(context, R.layout.messenger_list_item, data);
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.messenger_list_item, null);
        }

        TextView nick_sender = (TextView) v.findViewById(R.id.nick_sender);
        TextView date = (TextView) v.findViewById(R.id.date);
        TextView message = (TextView) v.findViewById(R.id.message);

        JSONObject json = data.get(position);
        try {
            nick_sender.setText(json.getString("NICKNAME_SENDER"));
            message.setText(json.getString("MESSAGE"));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long timestamp = json.getLong("TIMESTAMP");
            Calendar calendar = Calendar.getInstance();
            // TIMESTAMP is taken as milliseconds since the epoch and shown in the device's default
            // time zone. For example, 0 gives 1970-01-01 00:00:00 in UTC.
            calendar.setTimeInMillis(timestamp);
            date.setText(dateFormat.format(calendar.getTime()));
        } catch (JSONException e) {
            CustomLog.ex(e);
        }
        return v;
    }
}
