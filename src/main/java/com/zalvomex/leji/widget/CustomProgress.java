package com.zalvomex.leji.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvomex.leji.R;

/**
 * Progress dialog: a spinner with an optional message, which setSuccess turns into an icon and
 * a text. Every show starts again from the spinner and the message the dialog was made with.
 */
public class CustomProgress extends Dialog {
	private CharSequence mMessage;

	public CustomProgress(Context context) {
		super(context);
	}

	public static CustomProgress getDialog(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress);
		dialog.mMessage = message;
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	@Override
	public void show() {
		findViewById(R.id.custom_progress_bar).setVisibility(View.VISIBLE);
		findViewById(R.id.custom_progress_img).setVisibility(View.GONE);
		setMessage(mMessage);
		super.show();
	}

	public void setMessage(CharSequence message) {
		TextView messageTextView = (TextView) findViewById(R.id.custom_progress_message);
		messageTextView.setText(message);
		messageTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Replaces the spinner with the icon and shows the text.
	 */
	public void setSuccess(int iconRes, int stringRes) {
		findViewById(R.id.custom_progress_bar).setVisibility(View.GONE);
		ImageView iconImageView = (ImageView) findViewById(R.id.custom_progress_img);
		iconImageView.setImageResource(iconRes);
		iconImageView.setVisibility(View.VISIBLE);
		setMessage(getContext().getString(stringRes));
	}
}
