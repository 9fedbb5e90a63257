/*
 * Sends a password-reset request for whatever the user typed. Text containing "@" is treated as an
 * email, and anything else as a nickname.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class ResetPasswordFragment extends Fragment {
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.reset_password, container, false);
    	FontImport.setFont(getActivity(), v);
    	final EditText login_email_txt = (EditText) v.findViewById(R.id.login_email_txt);
    	
        Button reset_btn = (Button) v.findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	final GOQClient client = new GOQClient(ResetPasswordFragment.this);
            	client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					@Override
					public void onRequestComplete(String method,
							String result) {
						// Every response goes back and shows the done toast, whatever its content;
						// the result is never inspected.
						GOQFragmentManager.goBack(getActivity());
						Toast.makeText(getActivity(), getString(R.string.done), Toast.LENGTH_SHORT).show();
					}
            	});
            	// The "@" test is the only distinction made, so empty text is sent as a nickname
            	// reset.
            	if (String.valueOf(login_email_txt.getText()).contains("@")) {
            		client.sendRequest(new GOQMethod().ResetPasswordWithEmail(String.valueOf(login_email_txt.getText())));
            	} else {
            		client.sendRequest(new GOQMethod().ResetPasswordWithNickname(String.valueOf(login_email_txt.getText())));
            	}
            }
        });
        
    	return v;
    }
}
