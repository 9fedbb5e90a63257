/*
 * Entry screen with three buttons: Facebook login runs LoginHelper directly, while login and
 * register swap in LoginFragment or RegisterFragment through GOQFragmentManager.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.android.Facebook;

import java.io.Serializable;

public class LoginRegisterFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;
	private Facebook fb;
	
    public LoginRegisterFragment(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login_register, container, false);
        FontImport.setFont(getActivity(), v);

        Button fb_login_btn = (Button) v.findViewById(R.id.fb_login_btn);
        fb_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FACEBOOK_LOGIN bypasses the stored auto-login value and always starts the
                // Facebook flow.
                LoginHelper.performLogin(getActivity(), LoginHelper.FACEBOOK_LOGIN);
            }
        });

		Button login = (Button) v.findViewById(R.id.login_btn);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A new LoginFragment is built on each click, so it rereads the saved credentials
                // every time it is shown.
                GOQFragmentManager.switchFragmentMain(getActivity(), new LoginFragment());
			}
		});
		
		Button register = (Button) v.findViewById(R.id.register_btn);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                GOQFragmentManager.switchFragmentMain(getActivity(), new RegisterFragment());
			}
		});

		return v;
	}
}
