/*
 * Every button first closes the dialog. Camera and gallery then start a capture or a pick through
 * the host activity, each marked with its own request code, and cancel does nothing more. The
 * camera is told to write into saveDir, which is created first.
 */
package com.zalvomex.leji.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.zalvomex.leji.R;

import java.io.File;

/**
 * Lets the user take the new avatar with the camera or pick it from the gallery. The answer
 * comes back to the activity's onActivityResult.
 */
public class PersonalAavatarDialog extends Dialog implements View.OnClickListener {

	/** Where the camera writes personalPic.jpg and the crop writes personalimage.jpg */
	public static String saveDir = Environment.getExternalStorageDirectory().getPath() + "/Leji";

	/**
	 * The answering activity reports back with these values: 1011 for a gallery pick and 1012 for
	 * a camera shot.
	 */
	private static final int IMAGE_REQUEST_CODE = 1011;
	private static final int CAMERA_REQUEST_CODE = 1012;

	/**
	 * Kept because startActivityForResult must be called on the activity, not on the dialog, for
	 * the result to reach it.
	 */
	private final Activity mActivity;

	public PersonalAavatarDialog(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_avatar_dialog);
		findViewById(R.id.avatar_dialog_camera).setOnClickListener(this);
		findViewById(R.id.avatar_dialog_gallery).setOnClickListener(this);
		findViewById(R.id.avatar_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.avatar_dialog_camera) {
			File dir = new File(saveDir);
			// Makes saveDir and any missing parents; when the folder already exists this does
			// nothing.
			dir.mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "personalPic.jpg")));
			mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
		} else if (v.getId() == R.id.avatar_dialog_gallery) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			mActivity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
		}
	}
}
