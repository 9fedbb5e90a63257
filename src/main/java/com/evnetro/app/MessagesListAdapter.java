/*
 * Renders each conversation entry of a JSON array as a row with the other party's nickname,
 * message and time, plus that party's uid in a friend_uid view that MessagesFragment reads on
 * click. The JSON array itself backs the adapter; the ArrayAdapter's own item list stays empty,
 * which is why getCount is overridden.
 */
package com.evnetro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesListAdapter extends ArrayAdapter<JSONObject> {

    Context context;
    JSONArray data;


    public MessagesListAdapter(Context context, JSONArray data) {

        super(context, R.layout.messages_list_item);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount(){
        return data.length();
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(R.layout.messages_list_item, null);
        }

        TextView friend_nick = (TextView) v.findViewById(R.id.friend_nick);
        TextView friend_uid  = (TextView) v.findViewById(R.id.friend_uid);
        TextView date        = (TextView) v.findViewById(R.id.date);
        TextView message     = (TextView) v.findViewById(R.id.message);

        String friend_nickname = null;
        String message_txt     = null;
        String date_txt        = null;

        try{
            JSONObject json = data.getJSONObject(position);
            String sender_nickname = json.getString("NICKNAME_SENDER");

            // The other party is whichever side is not the player: if the player sent it, the
            // receiver's nickname and uid are shown, otherwise the sender's.
            if( sender_nickname.equals(GOQStaticData.getPlayerNickname()) ){
                friend_nickname = json.getString("NICKNAME_RECEIVER");
                friend_uid.setText(json.getString("UID_RECEIVER"));
            }else{
                friend_nickname = json.getString("NICKNAME_SENDER");
                friend_uid.setText(json.getString("UID_SENDER"));
            }

            message_txt = json.getString("MESSAGE");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // TIMESTAMP is read as milliseconds since the epoch and formatted in the device's
            // default time zone, so 0 shows as 1970-01-01 00:00:00 only on a UTC device.
            long timestamp = json.getLong("TIMESTAMP");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            date_txt = dateFormat.format(calendar.getTime());

        }catch(JSONException e){
            // A missing key or wrong type is logged; texts not yet read are still null when set
            // below.
            CustomLog.ex(e);
        }
        friend_nick.setText(friend_nickname);
        date.setText(date_txt);
        message.setText(message_txt);


        return v;
    }

}
