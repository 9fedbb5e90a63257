/*
 * Finishes a Facebook sign-up by letting the user choose a nickname and an autologin setting.
 * Pressing the login button runs two requests in order through one GOQClient: GetToken first, then
 * RegisterWithFacebook. The second request is built from that token, the Facebook user ID and
 * email passed in the arguments, and the typed nickname.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import authentication.Encryptor;
import authentication.Token;

public class FBTypeNicknameFragment extends Fragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fb_type_nickname, container, false);
		FontImport.setFont(getActivity(), v);

		final String userID = this.getArguments().getString("userID");
		final String email = this.getArguments().getString("email");
		
		final EditText login =(EditText) v.findViewById(R.id.login_text);
	 	final CheckBox autologin_checkbox = (CheckBox) v.findViewById(R.id.autologin_checkbox);
    	Button login_btn = (Button) v.findViewById(R.id.login_btn);
    	
    	login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A new client is created on each click, and its listener is what sends the second
				// request.
				final GOQClient client = new GOQClient(FBTypeNicknameFragment.this);
                client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
					@Override
					public void onRequestComplete(String method, String result) {
						 if(method.equals("GetToken")) {
							 // The token result is used twice: to encrypt the user ID, and as a
							 // plain argument of the registration call.
							 String userID_encrypted = Encryptor.encrypt(userID, new Token(result));
							 client.sendRequest(new GOQMethod().RegisterWithFacebook(userID, userID_encrypted, result, String.valueOf(login.getText()), email));
						 }
						 else if(method.equals("RegisterWithFacebook")) {
							 // An empty reply means registration succeeded; any other text goes to
							 // ErrorHandler as an error code.
							 if(result.equals("")) {
								 LoginHelper.performLogin(getActivity(), LoginHelper.FACEBOOK_LOGIN);
							 }
							 else {
								 ErrorHandler.handleError(getActivity(), result);
							 }
						 }		
					}
				});
                client.sendRequest(new GOQMethod().GetToken());
			}
		});
    	
    	autologin_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {        	
        	@Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int state;
        		
            	// Saved immediately on each change, whether or not registration later succeeds.
            	if(isChecked) {
            		state = LoginHelper.FACECBOOK_AUTOLOGIN;
            	}
            	else {
            		state = LoginHelper.NO_AUTOLOGIN;
            	}
            	
            	StorageHelper.setAutoLogIn(getActivity(), state);
            }
        });
	
		
		return v;
	}
	
	
}
