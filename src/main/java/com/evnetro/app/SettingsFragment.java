/*
 * Builds the settings screen and wires each of its buttons: Facebook linking, sound and unit
 * toggles, password change and account deletion. The sound and unit buttons read a stored boolean
 * through StorageHelper, write its opposite on each click and relabel themselves, so a label
 * always follows the stored value. The server is contacted through GOQClient: once at creation to
 * decide whether the connect button shows, after a Facebook connection to send Integrate, and
 * after a confirmed deletion. A completed deletion request calls LogOut, which clears the stored
 * login state and restarts MainActivity carrying a LoginRegisterFragment.
 */
package com.evnetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SettingsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself; passing true would add it twice.
		View v = inflater.inflate(R.layout.settings, container, false);
		
		FontImport.setFont(getActivity(), v);
		
		// Declared final so the anonymous listeners below can capture it and show or hide it from
		// their callbacks.
		final Button fb_connect_btn = (Button) v.findViewById(R.id.fb_connect_btn);
		fb_connect_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The click chains three callbacks: open a Facebook session, fetch the user data,
				// then send Integrate with the user ID. The email is received but not sent.
				FacebookHelper.openActiveSession(getActivity(), true, new FacebookHelper.OnOpenActiveSessionListener() {
					@Override
					public void onConnected() {
						FacebookHelper.getUserData(new FacebookHelper.OnGetUserDataListener() {
							@Override
							public void onGetUserData(String userID, String email) {
								
								GOQClient client = new GOQClient(SettingsFragment.this);
								client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
									@Override
									public void onRequestComplete(String method, String result) {
										// The button is hidden once the Integrate request
										// completes, whatever result string comes back.
										fb_connect_btn.setVisibility(View.GONE);
									}
								});
								client.sendRequest(new GOQMethod().Integrate(userID));
							}
						});
						
					}
				});
			}
		});
		
		
		// At creation the fragment asks the server through IsIntegrated. The connect button is
		// shown only when the reply is exactly "1"; any other reply hides it.
		GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				if(result.equals("1")) {
					fb_connect_btn.setVisibility(View.VISIBLE);
				} else {
					fb_connect_btn.setVisibility(View.GONE);
				}
			}
		});
		client.sendRequest(new GOQMethod().IsIntegrated());
		
		
		final Button sound_btn = (Button) v.findViewById(R.id.sound_btn);
		sound_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new state is the opposite of the stored one. The analytics label names that
				// new state, so "Sound OFF" is logged when sound was on.
				if(StorageHelper.getSoundEnabled(getActivity())) {
					AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Sound OFF");
					StorageHelper.setSoundEnabled(getActivity(), false);
					sound_btn.setText(getString(R.string.sound) + ": OFF");
				} else {
					AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Sound ON");
					StorageHelper.setSoundEnabled(getActivity(), true);
					sound_btn.setText(getString(R.string.sound) + ": ON");
				}
			}
		});
		
		// Sets the first label from storage. Sound defaults to true when never stored, so a fresh
		// install shows "Sound: ON".
		if(StorageHelper.getSoundEnabled(getActivity())) {
			sound_btn.setText(getString(R.string.sound) + ": ON");
		} else {
			sound_btn.setText(getString(R.string.sound) + ": OFF");
		}
		
		
		final Button unit_btn = (Button) v.findViewById(R.id.unit_btn);
		unit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// true in storage means meters. A click while meters is stored switches to miles,
				// and the reverse.
				if(StorageHelper.getUnitMeters(getActivity())) {
					AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Unit: miles");
					StorageHelper.setUnitMeters(getActivity(), false);
					unit_btn.setText(getString(R.string.unit) + ": " + getString(R.string.miles));
				} else {
					AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", "Unit: meters");
					StorageHelper.setUnitMeters(getActivity(), true);
					unit_btn.setText(getString(R.string.unit) + ": " + getString(R.string.meters));
				}
			}
		});
		
		if(StorageHelper.getUnitMeters(getActivity())) {
			unit_btn.setText(getString(R.string.unit) + ": " + getString(R.string.meters));
		} else {
			unit_btn.setText(getString(R.string.unit) + ": " + getString(R.string.miles));
		}
		
		
		final Button change_password_btn = (Button) v.findViewById(R.id.change_password_btn);
		change_password_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOQFragmentManager.switchFragmentPanel(getActivity(), new ChangePasswordFragment());
			}
		});
		// Password change is hidden for every login type except NORMAL_LOGIN.
		if(GOQStaticData.getLoginType() != LoginHelper.NORMAL_LOGIN) {
			change_password_btn.setVisibility(View.GONE);
		}
		

        final Button delete_account_btn = (Button) v.findViewById(R.id.delete_account_btn);
        delete_account_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final GOQDialog dialog = new GOQDialog(getActivity());
                dialog.setTitle(getString(R.string.delete_account));
                dialog.setMessage(getString(R.string.delete_account_message));
                dialog.setLeftButton(getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The right button confirms. The dialog is dismissed before the request is sent,
                // so it cannot be pressed twice while the request runs.
                dialog.setRightButton(getString(R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        GOQClient client = new GOQClient(SettingsFragment.this);
                        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
                            @Override
                            public void onRequestComplete(String method, String result) {
                                // Logs out as soon as the request completes, without checking the
                                // result string.
                                LogOut();
                            }
                        });

                        client.sendRequest(new GOQMethod().DeleteAccount());
                    }
                });

                dialog.show();
            }
        });
		
		return v;
	}

    /**
     * Resets autologin to NO_AUTOLOGIN, sets the in-memory login type to 0, logs out of Facebook,
     * then relaunches MainActivity with a LoginRegisterFragment passed as the "frag" extra.
     */
    public void LogOut() {
        StorageHelper.setAutoLogIn(getActivity(), LoginHelper.NO_AUTOLOGIN);
        GOQStaticData.setLoginType(0);

        FacebookHelper.logout();

        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("frag", new LoginRegisterFragment());
        getActivity().startActivity(intent);

        // animation
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // Finishing this activity removes it from the back stack, so Back cannot return to
        // settings after logout.
        getActivity().finish();
    }
}
