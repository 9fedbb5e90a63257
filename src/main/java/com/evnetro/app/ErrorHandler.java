/*
 * Shows one error dialog at a time and turns a server or internal error code into a localised
 * message. handleError checks the static isDialogShowing flag, then builds a GOQDialog with the
 * text from getErrorMessage. The flag is cleared only when that dialog's OK button is pressed.
 */
package com.evnetro.app;

import android.content.Context;
import android.view.View;

public class ErrorHandler {

	/**
	 * Shared by all callers; while it is true, further errors are dropped rather than queued.
	 */
	private static boolean isDialogShowing = false;
	
	public static void handleError(final Context context, String error) {
		// An error that arrives while a dialog is open is ignored entirely, so the first message
		// stays on screen.
		if(!isDialogShowing) {
			isDialogShowing = true;
			
			final GOQDialog dialog = new GOQDialog(context);     
			dialog.setTitle(context.getString(R.string.error));
			dialog.setMessage(getErrorMessage(context, error));
			dialog.setRightButton(context.getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is the only place the flag is cleared, and the flag alone decides
					// whether the next error gets a dialog.
					isDialogShowing = false;
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * Compares the code with each known server and internal constant in turn and returns the
	 * matching string resource. Any code that is not listed gives the UNKNOWN_ERROR text. The code
	 * must not be null, because equals is called on it.
	 */
	private static String getErrorMessage(Context context, String error) {
		String message;
		
		if(error.equals(GOQConstants.ResponseCodes.EMAIL_EXISTS_IN_DATABASE)) message = (context.getString(R.string.EMAIL_EXISTS_IN_DATABASE));
		else if(error.equals(GOQConstants.ResponseCodes.EMAIL_EXISTS_IN_DATABASE_UNKNOWN_MODE)) message = (context.getString(R.string.EMAIL_EXISTS_IN_DATABASE_UNKNOWN_MODE));
		else if(error.equals(GOQConstants.ResponseCodes.EMAIL_EXISTS_IN_DATABASE_NO_MODE)) message = (context.getString(R.string.EMAIL_EXISTS_IN_DATABASE_NO_MODE));
		else if(error.equals(GOQConstants.ResponseCodes.NICKNAME_EXISTS_IN_DATABASE)) message = (context.getString(R.string.NICKNAME_EXISTS_IN_DATABASE));
		else if(error.equals(GOQConstants.ResponseCodes.FACEBOOKID_EXISTS_IN_DATABASE)) message = (context.getString(R.string.FACEBOOKID_EXISTS_IN_DATABASE));			
		else if(error.equals(GOQConstants.ResponseCodes.UNKNOWN_USER_PASSWORD_PAIR)) message = (context.getString(R.string.UNKNOWN_USER_PASSWORD_PAIR));
		else if(error.equals(GOQConstants.ResponseCodes.INVITATION_EXISTS_IN_DATABASE)) message = (context.getString(R.string.INVITATION_EXISTS_IN_DATABASE));
		else if(error.equals(GOQConstants.ResponseCodes.SESSION_INVALID)) message = (context.getString(R.string.SESSION_INVALID));
		else if(error.equals(GOQConstants.ResponseCodes.PROMOCODE_INVALID)) message = (context.getString(R.string.PROMOCODE_INVALID));
		else if(error.equals(GOQConstants.ResponseCodes.PROMOCODE_USED)) message = (context.getString(R.string.PROMOCODE_USED));
		
		else if(error.equals(GOQConstants.ResponseCodes.HTTP_404)) message = (context.getString(R.string.HTTP_404));
		else if(error.equals(GOQConstants.ResponseCodes.HTTP_500)) message = (context.getString(R.string.HTTP_500));
		else if(error.equals(GOQConstants.ResponseCodes.HTTP_OTHER)) message = (context.getString(R.string.HTTP_OTHER));
		
		else if(error.equals(GOQConstants.InternalErrors.INVALID_LOGIN)) message = (context.getString(R.string.INVALID_LOGIN));
		else if(error.equals(GOQConstants.InternalErrors.INVALID_EMAIL)) message = (context.getString(R.string.INVALID_EMAIL));
		else if(error.equals(GOQConstants.InternalErrors.INVALID_PASSWORD)) message = (context.getString(R.string.INVALID_PASSWORD));
		else if(error.equals(GOQConstants.InternalErrors.PASSWORDS_DONT_MATCH)) message = (context.getString(R.string.PASSWORDS_DONT_MATCH));
		
		else message = (context.getString(R.string.UNKNOWN_ERROR));
		
		return message;
	}
}
