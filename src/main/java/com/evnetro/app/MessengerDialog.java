/*
 * Chat window for one conversation partner, identified either from a notification URI or from
 * extras sent by MessagesFragment. A Handler-driven task asks for the conversation every 2 seconds
 * through one GOQClient whose listener updates the online icon and rebuilds the message list,
 * while sending pauses that loop and restarts it once the send completes. Static fields record the
 * open dialog, whether one is visible and its partner's uid, exposed through isVisible and
 * getUidSender. onCreate must assign conversation_client before posting the task, because the task
 * uses it on every run.
 */
package com.evnetro.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessengerDialog extends Activity {
	
	
	
	private String nick_receiver;
    private static Activity current_dialog = null;
    private static boolean _isVisible = false;
    private static String uid_receiver = "";
    private static GOQNotification notification;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        overridePendingTransition(R.anim.expand_from_center, R.anim.collapse_to_center); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messenger_dialog);
        FontImport.setFont(this, findViewById(android.R.id.content));

        // Only one conversation dialog is kept open at a time
        if(isVisible()==true && current_dialog!=null){
            current_dialog.finish();
        }
        current_dialog = MessengerDialog.this;
        _isVisible = true;


        // Opened from a notification, or else from the conversations list
        try{
            // Throws when the intent has no data URI (getData returns null) or parsing fails;
            // either way the catch reads the plain extras instead.
            notification = GOQNotification.parseGOQNotification(getIntent().getData().toString());
            GOQNotificationManager.cancel(notification.getId());
            uid_receiver  = notification.getUidSender();
            nick_receiver = notification.getNickSender();
        }catch(Exception e1){
            uid_receiver  = getIntent().getStringExtra("uid_sender");
            nick_receiver = getIntent().getStringExtra("nick_sender");
        }

        TextView title = (TextView)findViewById(R.id.title);
        title.setText( getString(R.string.messenger)+" - "+nick_receiver );
        final ImageView imageViewStatus = (ImageView)findViewById(R.id.imageViewStatus);

        final LinearLayout sending_bar = (LinearLayout)findViewById(R.id.sending_bar);
        // The sending bar stays hidden except while a send is in flight.
        sending_bar.setVisibility(View.GONE);

        final ListView conversation_list = (ListView)findViewById(R.id.conversation_list);
        list = new ArrayList<JSONObject>();
        adapter = new MessengerListAdapter(this, list);
        conversation_list.setAdapter(adapter);

        final GOQClient update_client = new GOQClient(this);
        update_client.EnableProgressDialog(false);
        conversation_client = new GOQClient(this);
        conversation_client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {

                try{
                    // Turned off only once a response arrives, so only the first fetch runs with
                    // the client's initial setting.
                    conversation_client.EnableProgressDialog(false);
                    JSONObject jsonObject = new JSONObject(result);

                    if( jsonObject.getString("STATUS").equals("ONLINE") ){
                        imageViewStatus.setImageResource(R.drawable.online);
                    }else{
                        imageViewStatus.setImageResource(R.drawable.offline);
                    }
                    JSONArray array = jsonObject.getJSONArray("MESSAGES");

                    // Only a change in message count triggers a rebuild: holding 5 messages and
                    // receiving 6 clears and refills the list, scrolls to the last one and marks
                    // the conversation read; an equal count leaves the list untouched.
                    if(array.length()!=list.size()){
                        list.clear();
                        for( int i=0; i<array.length(); i++ ){
                            list.add(array.getJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                        conversation_list.setSelection(list.size() - 1);
                        update_client.sendRequest(new GOQMethod().SetConversationRead(uid_receiver));
                    }

                }catch(JSONException e){
                    CustomLog.ex(e);
                }
            }
        });

        final EditText message_txt  = (EditText)findViewById(R.id.message_txt);
        Button send_btn       = (Button)findViewById(R.id.send_btn);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( isMessageValid(String.valueOf(message_txt.getText())) ) {

                    AnalyticsHelper.trackEvent(MessengerDialog.this.getClass().getSimpleName(), MessengerDialog.this.getClass().getSimpleName(), "CLICK", "SEND");
                    sending_bar.setVisibility(View.VISIBLE);
                    // Polling is stopped while the message is sent and restarted by the completion
                    // callback, so the next fetch runs right after the send.
                    handler.removeCallbacks(getConversationTask);
                    String message_parsed = URLEncoder.encode(String.valueOf(message_txt.getText()));
                    final GOQClient client = new GOQClient(MessengerDialog.this);
                    client.EnableProgressDialog(false);
                    client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
                        @Override
                        public void onRequestComplete(String method, String result) {
                            sending_bar.setVisibility(View.GONE);
                            handler.post(getConversationTask);

                        }
                    });
                    client.sendRequest(new GOQMethod().SendMessage(
                            GOQStaticData.getPlayerNickname(),
                            uid_receiver,
                            message_parsed
                    ));
                    // The field is cleared as soon as the request is sent, not after it completes.
                    message_txt.setText("");
                }
            }
        });


        handler.post(getConversationTask);

        }



    /**
     * Created on the UI thread during construction, so posted tasks run there and may touch views
     * directly.
     */
    Handler handler = new Handler();
    // Polls the conversation every 2 seconds
    private Runnable getConversationTask = new Runnable() {
        @Override
        public void run() {
            conversation_client.sendRequest(new GOQMethod().GetConversation(uid_receiver));
            // Reschedules itself, so one post keeps polling until removeCallbacks cancels it.
            handler.postDelayed(this, 2000);
        }
    };

    GOQClient conversation_client;

    /**
     * Shared with the adapter; the listener changes it in place and then notifies the adapter.
     */
    ArrayList<JSONObject> list;
    MessengerListAdapter adapter;

    public static boolean isVisible() {
        return _isVisible;
    }

    /**
     * Returns the partner uid of the visible dialog, or an empty string before any dialog opens
     * and after the current dialog is destroyed.
     */
    public static String getUidSender() {
        return uid_receiver;
    }

    /**
     * True once any character other than a space is found: "   " gives false, " hi" gives true,
     * and the empty string gives false.
     */
    private boolean isMessageValid(String message){
        boolean isValid = false;
        for(int i=0; i<message.length(); i++){
            if(message.charAt(i)!=' '){
                isValid = true;
                break;
            }
        }
        return isValid;
    }

    @Override
    protected void onDestroy() {
        // A dialog replaced by a newer one leaves the newer one's state alone
        if(current_dialog == MessengerDialog.this){
            _isVisible = false;
            uid_receiver = "";
            current_dialog = null;
        }
        // Stops this instance's polling loop whether or not it was the current dialog.
        handler.removeCallbacks(getConversationTask);
        super.onDestroy();
    }

}
