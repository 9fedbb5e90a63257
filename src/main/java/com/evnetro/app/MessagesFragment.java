/*
 * Lists the player's conversations: a GetConversations request fills the list with a
 * MessagesListAdapter over the returned JSON array, and tapping a row opens MessengerDialog for
 * that partner. The row's friend_uid and friend_nick text views, filled by the adapter, are the
 * only source of the partner data passed on.
 */
package com.evnetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class MessagesFragment extends Fragment {
	
    public MessagesFragment(){
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.messages, container, false);
        FontImport.setFont(getActivity(), v);

        final ListView messages_list = (ListView) v.findViewById(R.id.messages_list);
        messages_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                Intent intent = new Intent(getActivity(), MessengerDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                String friend_uid  = String.valueOf(((TextView)view.findViewById(R.id.friend_uid)).getText());
                String friend_nick = String.valueOf(((TextView)view.findViewById(R.id.friend_nick)).getText());
                // MessengerDialog falls back to these extras when its intent carries no
                // notification data.
                intent.putExtra("uid_sender", friend_uid);
                intent.putExtra("nick_sender", friend_nick);
                startActivity(intent);

            }
        });


        GOQClient client = new GOQClient(this);
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {

                try{
                    // The listener ignores the method name; a result that is not a JSON array is
                    // logged and the list gets no adapter, so it stays empty.
                    JSONArray array = new JSONArray(result);
                    messages_list.setAdapter(new MessagesListAdapter(getActivity(), array));

                }catch(JSONException e){
                    CustomLog.ex(e);
                }

            }
        });
        client.sendRequest(new GOQMethod().GetConversations());

		return v;
	} 

}
