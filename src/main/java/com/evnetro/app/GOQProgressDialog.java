/*
 * Progress dialog using the app's dialog style and animation, cancelable by back key or outside
 * touch; show installs the custom layout only after the base dialog has been shown.
 */
package com.evnetro.app;

import android.app.ProgressDialog;
import android.content.Context;

public class GOQProgressDialog extends ProgressDialog {

	public GOQProgressDialog(Context context) {
		super(context, R.style.dialog_style);
		getWindow().getAttributes().windowAnimations = R.style.dialog_style;
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		FontImport.setFont(context, findViewById(android.R.id.content));
	}
	
	@Override
	public void show() {
		super.show();
		//Content view is set after the dialog is shown
		setContentView(R.layout.goq_progressdialog);
	}

}
