/*
 * Collects registration details and checks them locally. If they pass, it starts a chain of server
 * calls: a queued newsletter-subscription lookup and token fetch, then a registration request
 * carrying the password encrypted with that token. One listener dispatches every response by
 * method name, so each step advances only when its response arrives. An empty STATUS leads to the
 * login screen with a dialog; any other status clears all four fields and passes the status to
 * ErrorHandler.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import authentication.Encryptor;
import authentication.Token;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {
	
	EditText login;
	EditText email;
	EditText password;
	EditText re_password;
	
	/**
	 * Sent with the registration request. It starts as "0" and is replaced by the raw newsletter
	 * lookup result.
	 */
	String isNewsletterSubscribed = "0";
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.register, container, false);
    	FontImport.setFont(getActivity(), v);
    	login = (EditText) v.findViewById(R.id.login_text);
    	email = (EditText) v.findViewById(R.id.email_text);
    	password = (EditText) v.findViewById(R.id.password_text);
    	re_password = (EditText) v.findViewById(R.id.retype_password_text);
    	
    	Button register = (Button) v.findViewById(R.id.register_btn);
    	register.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			// Declared final because the response listener builds later requests from them
    			// after onClick has returned.
    			final String login_text = String.valueOf(login.getText());
    			final String email_text = String.valueOf(email.getText());
    			final String pass_text = String.valueOf(password.getText());
    			String re_pass_text = String.valueOf(re_password.getText());
    			
    			// Validation stops at the first failing rule, and its code goes straight to
    			// ErrorHandler without any request being made.
    			String isDataValid = isDataValid(login_text, email_text, pass_text, re_pass_text);
    			if (isDataValid.equals(GOQConstants.InternalErrors.DATA_VALID)) {
    				// A new client per click gives each attempt its own queue and listener.
    				final GOQClient client = new GOQClient(RegisterFragment.this);
    				client.addToQueue(new GOQMethod().IsNewsletterSubscribed(email_text));
    				client.addToQueue(new GOQMethod().GetToken());
    				client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
						@Override
						public void onRequestComplete(String method, String result) {
							if (method.equals("isNewsletterSubscribed")) {
								// Stored before continueQueue is called, so the GetToken branch
								// can read the field when it builds the registration request.
								isNewsletterSubscribed = result;
								client.continueQueue();
							} else if (method.equals("GetToken")) {
								// The token result is used twice: to encrypt the password and as a
								// parameter of the registration request.
								String passwd = Encryptor.encrypt(pass_text, new Token(result));
								client.sendRequest(new GOQMethod().ProcessRegistrationRequest(login_text, passwd, email_text, result, isNewsletterSubscribed));
							} else if (method.equals("ProcessRegistrationRequest")) {
		    					try {
		    						final JSONObject jsonObject = new JSONObject(result);
		    						// An empty STATUS means success. The login is stored and the
		    						// stored password is cleared, and the dialog text depends on
		    						// whether ACTIVATION is "1".
		    						if (jsonObject.getString("STATUS").equals("")) {
		    							StorageHelper.setLogin(getActivity(), login_text);
		    							StorageHelper.setPassword(getActivity(), "");
		    							GOQFragmentManager.goBack(getActivity());
		    							
		    							String activation = jsonObject.getString("ACTIVATION");
		    							final GOQDialog dialog = new GOQDialog(getActivity());
		    							dialog.setTitle(getString(R.string.register));
		    							if (activation.equals("1")) {
		    								dialog.setMessage(getString(R.string.register_activation_message));
		    							} else {
		    								dialog.setMessage(getString(R.string.register_no_activation_message));
		    							}
			    						dialog.setRightButton(getString(R.string.ok), new View.OnClickListener() {
			    							@Override
			    							public void onClick(View v1) {
			    								dialog.dismiss();
			    							}
			    						});
			    						dialog.show();
		    							
		    	    	    			GOQFragmentManager.switchFragmentMain(getActivity(), new LoginFragment());
		    						} else {
		    							// On failure every field is cleared, including the valid
		    							// ones, before the error is shown.
		    							login.setText("");
		    			    			email.setText("");
		    			    			password.setText("");
		    			    			re_password.setText("");
		    			    			
		    			    			ErrorHandler.handleError(getActivity(), jsonObject.getString("STATUS"));
		    						}
		    					} catch (JSONException e) {
		    						CustomLog.ex(e);
		    					}
							} else if (method.equals("SendRegistrationEmail")) {
								// Same success/failure split, but on the plain result string. It
								// always shows the activation message and leaves the stored
								// password untouched.
								if (result.equals("")) {
	    							StorageHelper.setLogin(getActivity(), login_text);
	    							GOQFragmentManager.goBack(getActivity());
	    							
	    							final GOQDialog dialog = new GOQDialog(getActivity());
	    							dialog.setTitle(getString(R.string.register));
	    							dialog.setMessage(getString(R.string.register_activation_message));
		    						dialog.setRightButton(getString(R.string.ok), new View.OnClickListener() {
		    							@Override
		    							public void onClick(View v1) {
		    								dialog.dismiss();
		    							}
		    						});
		    						dialog.show();
	    							
	    	    	    			GOQFragmentManager.switchFragmentMain(getActivity(), new LoginFragment());
	    						} else {
	    							login.setText("");
	    			    			email.setText("");
	    			    			password.setText("");
	    			    			re_password.setText("");
	    			    			
	    			    			ErrorHandler.handleError(getActivity(), result);
	    						}
							}
						}
    				});
    				client.sendQueue();
    			} else {
    				ErrorHandler.handleError(getActivity(), isDataValid);
    			}
    		}
    	});
    	
    	return v;
    }
    
    /**
     * Checks run in this order: login of 3–15 characters, non-empty email matching
     * Patterns.EMAIL_ADDRESS, password of 8–30 characters, then password equal to the retyped one.
     * The first failure decides the code. Example: login "ab" returns INVALID_LOGIN even with an
     * empty email. Login "abc" with a valid email, password "12345678" and retype "12345679"
     * returns PASSWORDS_DONT_MATCH.
     */
    private String isDataValid(final String login, final String email, final String password, final String re_password) {
    	if (login.length() >= 3 && login.length() <= 15) {
    		if (email.equals("")) {
    			return GOQConstants.InternalErrors.INVALID_EMAIL;
    		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
    			return GOQConstants.InternalErrors.INVALID_EMAIL;
    		} else {
    			if (password.length() >= 8 && password.length() <= 30) {
    	    		if (!password.equals(re_password)) {
    	    			return GOQConstants.InternalErrors.PASSWORDS_DONT_MATCH;
    	    		} else {
    	    			return GOQConstants.InternalErrors.DATA_VALID;
    	    		}
    			} else {
    				return GOQConstants.InternalErrors.INVALID_PASSWORD;
    			}
    		}
    	} else {
    		return GOQConstants.InternalErrors.INVALID_LOGIN;
    	}
    }
}
