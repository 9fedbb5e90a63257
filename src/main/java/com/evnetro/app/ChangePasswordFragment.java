/*
 * Change-password screen: the new password must match its retype, then a yes/no dialog asks for
 * confirmation. On yes, one client first fetches a token and encrypts the current and new
 * passwords with that same token via Encryptor. It then sends both, with the token, in a
 * ChangePassword request; that reply shows a done toast and returns to the previous screen.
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

import authentication.Encryptor;
import authentication.Token;

public class ChangePasswordFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.change_password, container, false);
		
		FontImport.setFont(getActivity(), v);

		final EditText editTextCurrentPass = (EditText) v.findViewById(R.id.editTextCurrentPass);
		final EditText editTextNewPass = (EditText) v.findViewById(R.id.editTextNewPass);
		final EditText editTextRetypePass = (EditText) v.findViewById(R.id.editTextRetypePass);

		Button back_btn = (Button) v.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GOQFragmentManager.goBack(getActivity());
			}
		});

		Button change_btn = (Button) v.findViewById(R.id.change_btn);
		change_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The mismatch check runs before any dialog or request, so nothing is sent; two
				// empty fields count as matching.
				if(!String.valueOf(editTextNewPass.getText()).equals(String.valueOf(editTextRetypePass.getText())))
				{
					ErrorHandler.handleError(getActivity(), GOQConstants.InternalErrors.PASSWORDS_DONT_MATCH);
					return;
				}
				final GOQDialog dialog = new GOQDialog(getActivity());
				dialog.setTitle(getString(R.string.change_password));
				dialog.setMessage(getString(R.string.change_password_confirm));
				dialog.setLeftButton(getString(R.string.no), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.setRightButton(getString(R.string.yes), new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						final GOQClient client = new GOQClient(ChangePasswordFragment.this);
						client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener()
						{
							@Override
							public void onRequestComplete(String method, String result)
							{
								// The callback serves both requests on this client and tells them
								// apart by the method string, so the token step must finish before
								// ChangePassword is sent from inside it.
								if(method.equals("GetToken"))
								{
									// Because Token wraps its index, a token shorter than a
									// password is reused from its start for the remaining
									// characters.
									String old_pass = Encryptor.encrypt(String.valueOf(editTextCurrentPass.getText()), new Token(result));
									String pass = Encryptor.encrypt(String.valueOf(editTextNewPass.getText()), new Token(result));
									client.sendRequest(new GOQMethod().ChangePassword(result, old_pass, pass));
								}
								else if(method.equals("auth/ChangePassword"))
								{
									Toast.makeText(getActivity(), getString(R.string.done), Toast.LENGTH_SHORT).show();
									GOQFragmentManager.goBack(getActivity());
								}
							}
						});
						client.sendRequest(new GOQMethod().GetToken());
						// The dialog is dismissed as soon as the token request is issued, without
						// waiting for either reply.
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		return v;
	}
}
