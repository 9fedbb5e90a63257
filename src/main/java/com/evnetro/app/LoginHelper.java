/*
 * Routes a login request to the login/register screen, the password flow or the Facebook flow, and
 * on success opens PanelActivity and finishes the caller. Each network flow reuses one GOQClient
 * whose listener tells the steps apart by method name: the GetAuthToken result becomes a Token
 * that encrypts the secret for the second request, and an empty result from that second request
 * means success. The stored auto-login value picks the flow at startup, and the flows update it.
 */
package com.evnetro.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import authentication.Encryptor;
import authentication.Token;

public class LoginHelper {

    /**
     * Action codes (DEFAULT, NORMAL_LOGIN, FACEBOOK_LOGIN) and stored auto-login codes
     * (NO_AUTOLOGIN, NORMAL_AUTOLOGIN, FACECBOOK_AUTOLOGIN) are separate sets that reuse 0, 1 and
     * 2, so a switch may use only one name per value.
     */
    public static final int DEFAULT = 0;

    public static final int NO_AUTOLOGIN = 0;

    public static final int NORMAL_LOGIN = 1;

    public static final int NORMAL_AUTOLOGIN = 1;

    public static final int FACEBOOK_LOGIN = 2;

    public static final int FACECBOOK_AUTOLOGIN = 2;

    /**
     * DEFAULT defers to the stored auto-login value: 0 shows the login/register screen, 1 runs the
     * normal login, 2 the Facebook login. Any other action or stored value matches no case and
     * does nothing.
     */
    public static void performLogin(FragmentActivity activity, int action) {

        switch(action) {
            case DEFAULT:
                switch (StorageHelper.getAutoLogIn(activity)) {
                    case NO_AUTOLOGIN:
                        goToLoginFragment(activity);
                        break;
                    case NORMAL_AUTOLOGIN:
                        performNormalLogin(activity);
                        break;
                    case FACECBOOK_AUTOLOGIN:
                        performFacebookLogin(activity);
                        break;
                }
                break;
            case NORMAL_LOGIN:
                performNormalLogin(activity);
                break;
            case FACEBOOK_LOGIN:
                performFacebookLogin(activity);
                break;
        }

    }

    private static void goToLoginFragment(FragmentActivity activity) {
        GOQFragmentManager.replaceFragmentMain(activity, new LoginRegisterFragment());
    }

    private static void performNormalLogin(final FragmentActivity activity) {

        final String login = StorageHelper.getLogin(activity);
        final String pw = StorageHelper.getPassword(activity);

        final GOQClient client = new GOQClient(activity);
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {
                if (method.equals("GetAuthToken")) {
                    String passwd = Encryptor.encrypt(pw, new Token(result));
                    // Any '@' in the login selects e-mail login; otherwise the text is sent as a
                    // nickname.
                    if( login.contains("@") ){
                        client.sendRequest(new GOQMethod().LoginWithEmail(login, passwd));
                    }else{
                        client.sendRequest(new GOQMethod().LoginWithNickname(login, passwd));
                    }
                } else if (method.equals("LoginWithEmail") || method.equals("LoginWithNickname")) {
                    if (result.equals("")) {
                        // Success records the login type but leaves auto-login as LoginFragment's
                        // checkbox stored it; the new activity opens without the default animation
                        // but with a fade, and this one finishes so Back does not return to it.
                        GOQStaticData.setLoginType(NORMAL_LOGIN);
                        Intent intent = new Intent(activity, PanelActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        activity.finish();
                    } else {
                        ErrorHandler.handleError(activity, result);
                        // Turns auto-login off after a failed attempt so the next DEFAULT start
                        // shows the login screen instead of repeating the failure.
                        StorageHelper.setAutoLogIn(activity, NO_AUTOLOGIN);
                    }
                }
            }
        });
        client.sendRequest(new GOQMethod().GetAuthToken());
    }

    private static void performFacebookLogin(final FragmentActivity activity) {

        FacebookHelper.openActiveSession(activity, true, new FacebookHelper.OnOpenActiveSessionListener() {
            @Override
            public void onConnected() {
                FacebookHelper.getUserData(new FacebookHelper.OnGetUserDataListener() {
                    @Override
                    public void onGetUserData(String userID, String email) {
                        handleFacebookLogin(activity, userID, email);
                    }
                });
            }
        });

    }

    private static void handleFacebookLogin(final FragmentActivity activity, final String userID, final String email) {

        final GOQClient client = new GOQClient(activity);
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {
                if (method.equals("GetAuthToken")) {
                    // The plain user ID and its token-encrypted form are sent together as the
                    // login pair.
                    String userID_encrypted = Encryptor.encrypt(userID, new Token(result));
                    client.sendRequest(new GOQMethod().LoginWithFacebook(userID, userID_encrypted));
                } else if (method.equals("LoginWithFacebook")) {
                    if (result.equals("")) {
                        // Storing Facebook auto-login makes the next DEFAULT start take the
                        // Facebook path.
                        StorageHelper.setAutoLogIn(activity, FACECBOOK_AUTOLOGIN);
                        Intent intent = new Intent(activity, PanelActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        activity.finish();
                    } else if (result.equals(GOQConstants.ResponseCodes.FAIL)) {
                        FBTypeNicknameFragment fragment = new FBTypeNicknameFragment();
                        Bundle args = new Bundle();
                        args.putString("userID", userID);
                        args.putString("email", email);
                        fragment.setArguments(args);
                        GOQFragmentManager.switchFragmentMain(activity, fragment);
                    } else {
                        ErrorHandler.handleError(activity, result);
                    }
                }
            }
        });
        client.sendRequest(new GOQMethod().GetAuthToken());
    }

}
