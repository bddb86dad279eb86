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
 * a text.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context);
	}

	public static CustomProgress getDialog(Context context, CharSequence message, boolean cancelable,
			OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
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
