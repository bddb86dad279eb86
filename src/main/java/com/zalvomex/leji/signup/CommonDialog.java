/*
 * Builds the progress dialog for this package by calling CustomProgress.getDialog with fixed
 * arguments.
 */
package com.zalvomex.leji.signup;

import android.content.Context;

import com.zalvomex.leji.widget.CustomProgress;

public class CommonDialog {

	public static final CustomProgress ProgressDialog(Context context) {
		return CustomProgress.getDialog(context, null, true, null);
	}

}
