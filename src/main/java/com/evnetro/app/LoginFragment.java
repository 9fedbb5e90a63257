/*
 * Shows the saved login, password and auto-login choice in editable fields, and lets the user log
 * in, open password reset, or change auto-login. Typed credentials are saved through StorageHelper
 * before LoginHelper.performLogin runs, because the normal login reads them back from storage
 * rather than from these fields.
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

public class LoginFragment extends Fragment{

    public LoginFragment(){

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.login, container, false);
        FontImport.setFont(getActivity(), v);

        final EditText login = (EditText)v.findViewById(R.id.login_text);
        final EditText password = (EditText)v.findViewById(R.id.password_text);
        final CheckBox autologin_checkbox = (CheckBox)v.findViewById(R.id.autologin_checkbox);

        final String login_txt = StorageHelper.getLogin(getActivity());
        final String pw_txt = StorageHelper.getPassword(getActivity());
        final int autologin_state = StorageHelper.getAutoLogIn(getActivity());

        login.setText(login_txt);
        password.setText(pw_txt);
        // Checked only for NORMAL_AUTOLOGIN; a stored Facebook auto-login (2) or none (0) leaves
        // the box unchecked.
        autologin_checkbox.setChecked(autologin_state == LoginHelper.NORMAL_AUTOLOGIN);

        Button login_btn = (Button) v.findViewById(R.id.login_btn);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before performLogin, which takes login and password from storage, not
                // from the fields.
                StorageHelper.setLogin(getActivity(), String.valueOf(login.getText()));
                StorageHelper.setPassword(getActivity(), String.valueOf(password.getText()));
                LoginHelper.performLogin(getActivity(), LoginHelper.NORMAL_LOGIN);
            }
        });

        Button reset_btn = (Button) v.findViewById(R.id.reset_btn);
        reset_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GOQFragmentManager.switchFragmentMain(getActivity(), new ResetPasswordFragment());
            }
        });

        // Registered after the prefill, so the setChecked call above never fires it; each toggle
        // writes 1 or 0, replacing any stored Facebook auto-login.
        autologin_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                StorageHelper.setAutoLogIn(getActivity(), isChecked ? LoginHelper.NORMAL_AUTOLOGIN : LoginHelper.NO_AUTOLOGIN);
            }
        });

		return v;
	}


}
