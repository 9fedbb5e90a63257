/*
 * Builds a themed dialog without a window title from the goq_dialog layout, with its own title and
 * message views and two buttons that stay hidden until a label and click listener are set for
 * them.
 */
package com.evnetro.app;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class GOQDialog extends Dialog
{
	private Context context;
	private TextView title;
	private TextView message;
	private Button left_btn;
	private Button right_btn;

	public GOQDialog(Context context)
	{
		super(context, R.style.dialog_style);
		this.context = context;

		this.getWindow().getAttributes().windowAnimations = R.style.dialog_style;
		// Must come before setContentView, or Android rejects the window feature request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.goq_dialog);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		// Fonts are applied to the whole content view once. Views added later don't get them.
		FontImport.setFont(context, this.findViewById(android.R.id.content));

		this.title = (TextView) this.findViewById(R.id.title);
		this.message = (TextView) this.findViewById(R.id.message);
		this.left_btn = (Button) this.findViewById(R.id.left_btn);
		this.right_btn = (Button) this.findViewById(R.id.right_btn);

		this.left_btn.setVisibility(View.GONE);
		this.right_btn.setVisibility(View.GONE);
	}

	public void setMessage(String txt)
	{
		this.message.setText(txt);
	}

	/**
	 * This String overload writes to the layout's title view. Calls passing a CharSequence or a
	 * resource id reach Dialog's own setTitle instead.
	 */
	public void setTitle(String txt)
	{
		this.title.setText(txt);
	}

	public void setLeftButton(String txt, View.OnClickListener listener)
	{
		this.left_btn.setVisibility(View.VISIBLE);
		this.left_btn.setText(txt);
		this.left_btn.setOnClickListener(listener);
	}

	public void setRightButton(String txt, View.OnClickListener listener)
	{
		this.right_btn.setVisibility(View.VISIBLE);
		this.right_btn.setText(txt);
		this.right_btn.setOnClickListener(listener);
	}

	/**
	 * Returns the context given to the constructor rather than the one Dialog.getContext returns.
	 */
	public Context getDialogContext()
	{
		return this.context;
	}
}
