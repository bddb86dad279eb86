/*
 * Activity for the signed-in user's profile settings: it shows the cached avatar and nickname,
 * opens the nickname, phone and password screens, replaces the avatar and logs out. An avatar
 * change goes through onActivityResult: a gallery or camera result is sent to a square crop
 * written to personalimage.jpg in PersonalAavatarDialog.saveDir. The crop result is decoded for
 * display, uploaded by updateAvatarImg and then confirmed by loadPersonalInfo, which refreshes the
 * cached profile. Both request chains share mProgressDialog and the static isuploadImageFlying
 * flag, which blocks a second upload until the chain ends. Logout sends the token and clears the
 * local login whether or not the server call succeeds.
 */
package com.zalvomex.leji.personal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.tedcoder.wkvideoplayer.dlna.util.LogUtil;
import com.zalvomex.leji.AppData;
import com.zalvomex.leji.BaseActivity;
import com.zalvomex.leji.R;
import com.zalvomex.leji.model.VersionRequest;
import com.zalvomex.leji.signup.CommonDialog;
import com.zalvomex.leji.signup.PersonalInfoItem;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.utils.LogUtils;
import com.zalvomex.leji.utils.OnlineUtils;
import com.zalvomex.leji.volley.GsonRequest;
import com.zalvomex.leji.volley.RequestManager;
import com.zalvomex.leji.widget.CustomProgress;
import com.zalvomex.leji.widget.RoundedImageView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import volley.Response;
import volley.VolleyError;

public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

	public static final int UPLOADSUCCESS = 2011;
	public static final int UPLOADFAILED = 2012;
	/**
	 * Used as the request code for the phone update screen; onActivityResult reads a "tel" extra
	 * from its result.
	 */
	public static final int LOADINFOSUCCESS = 2013;
	/**
	 * Used as the request code for the nickname edit screen; onActivityResult reads a "name" extra
	 * from its result.
	 */
	public static final int UPLOADIMGSUCCESS = 2014;
	private static boolean isuploadImageFlying = false;

	/**
	 * Request codes for gallery pick, camera capture and crop. onActivityResult tells results
	 * apart only by code, so these must stay distinct from LOADINFOSUCCESS and UPLOADIMGSUCCESS.
	 */
	private static int IMAGE_REQUEST_CODE = 1011;
	private static int CAMERA_REQUEST_CODE = 1012;
	private static int CROP_REQUEST_CODE = 1013;
	private RelativeLayout mAvatarImageLayout;
	private RelativeLayout mNickNameLayout;
	private RelativeLayout mTelLayout;
	private RelativeLayout mForgetLayout;

	private TextView mNickNameTextView;
	private TextView mTelTextView;

	private Button mLoginoutButton;
	private Toolbar mToolbar;
	private RoundedImageView mPersonalImageView;
	private Drawable mDefaultDrawable;
	private CustomProgress mDialog;
	/**
	 * Progress dialog for logout, opened before the confirm dialog and closed by its cancel paths
	 * or the logout callbacks.
	 */
	private CustomProgress mCustomProgress;
	/**
	 * Progress dialog for an avatar upload, shared by the upload and profile reload callbacks,
	 * which both dismiss it.
	 */
	CustomProgress mProgressDialog;
	private PersonalAavatarDialog mAvatarDialog = null;
	/**
	 * Used only to post the delayed cleanup after a successful profile reload. Built with no
	 * looper argument during activity construction, so posted runnables run on the main thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	private final String TAG = "PersonalSettingActivity";

	private void initToolBar(String title) {
		mToolbar = (Toolbar) findViewById(R.id.tool_bar);
		// The toolbar title is blanked because the title is shown in the separate tool_bar_title
		// TextView.
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);

		// 添加默认的返回图标
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView titleTextView = (TextView) findViewById(R.id.tool_bar_title);
		titleTextView.setText(title);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home (the up arrow) closes the screen; the call still falls through to the
			// superclass.
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_setting);

		initToolBar(getString(R.string.local_personal_setting));
		// Must run before the avatar load below, which needs mPersonalImageView.
		initView();

		// The default drawable serves as both the loading and error placeholder. With no cached
		// profile, the image keeps the default bitmap set in initView.
		mDefaultDrawable = getResources().getDrawable(R.drawable.head_default_yixin);
		PersonalInfoItem infoItem = ConstantUtils.getPersonalInfo();
		if (infoItem != null) {
			RequestManager.loadImage(infoItem.headImage, RequestManager.getImageListenerWithoutTransition(
					mPersonalImageView, mDefaultDrawable, mDefaultDrawable));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The nickname is re-read from the cache on every resume, so changes saved while another
		// screen was in front show up here.
		loadLocalPersonalInfo();

	}

	private void loadLocalPersonalInfo() {
		PersonalInfoItem infoItem = ConstantUtils.getPersonalInfo();
		if (infoItem != null) {
			mNickNameTextView.setText(infoItem.nickName);
		}
	}

	private void initView() {
		mLoginoutButton = (Button) findViewById(R.id.personal_loginout_button);
		mLoginoutButton.setOnClickListener(this);

		mPersonalImageView = (RoundedImageView) findViewById(R.id.personal_imageview);
		mNickNameTextView = (TextView) findViewById(R.id.personal_item2_right_text);
		mTelTextView = (TextView) findViewById(R.id.personal_setting_tel_subtext);

		mAvatarImageLayout = (RelativeLayout) findViewById(R.id.personallist_avatarimage_layout);
		mNickNameLayout = (RelativeLayout) findViewById(R.id.personallist_nickname_layout);
		mTelLayout = (RelativeLayout) findViewById(R.id.personal_setting_tel_layout);
		mForgetLayout = (RelativeLayout) findViewById(R.id.personal_setting_password_layout);

		mPersonalImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.head_default_yixin));
		mAvatarImageLayout.setOnClickListener(this);
		mNickNameLayout.setOnClickListener(this);
		mTelLayout.setOnClickListener(this);
		mForgetLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; each click matches at most one of the checks below.
		if (mLoginoutButton == v) {
			showDialog();
		}
		if (mAvatarImageLayout == v) {
			mAvatarDialog = new PersonalAavatarDialog(this);
			mAvatarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAvatarDialog.show();
		}
		if (mNickNameLayout == v) {
			// The nickname row opens AvatarEditActivity; its result is keyed by UPLOADIMGSUCCESS.
			startActivityForResult(new Intent(this, AvatarEditActivity.class), UPLOADIMGSUCCESS);
		}
		if (mTelLayout == v) {
			startActivityForResult(new Intent(this, UpdatePhoneActivity.class), LOADINFOSUCCESS);
		}
		if (mForgetLayout == v) {
			Intent intent = new Intent(this,UpdatePassWordActivity.class);
			startActivity(intent);
		}
	}

	private void showDialog() {
		showExitLoginDialog(this);
	}

	public void showExitLoginDialog(Context context) {
		// The progress dialog is shown before the confirm dialog. Cancel, Back or a tap outside
		// dismisses it, while Exit leaves it up until the logout request finishes.
		mCustomProgress = CommonDialog.ProgressDialog(context);
		mCustomProgress.show();
		new MaterialDialog.Builder(this).title(R.string.exit_login).content(R.string.exit_login_msg)
				.positiveText(R.string.exit).negativeText(R.string.cancel)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						logOut();
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
						if (mCustomProgress != null && mCustomProgress.isShowing()) {
							mCustomProgress.dismiss();
						}
					}
				}).cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (mCustomProgress != null && mCustomProgress.isShowing()) {
							mCustomProgress.dismiss();
						}
					}
				}).show();
	}

	/**
	 * 退出登录
	 */

	private void logOut() {
		// The token goes as a form parameter and the response body is not inspected. Success and
		// error both dismiss the progress dialog, clear the login through ConstantUtils.exitLogin
		// and finish, so the local logout happens even if the server call fails.
		String requestUrl = OnlineUtils.URL_OF_LOG_OUT;
		Map<String, String> params = new HashMap<String, String>();
		params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		GsonRequest<VersionRequest> logoutRequest = new GsonRequest<VersionRequest>(requestUrl, VersionRequest.class,
				null, new Response.Listener<VersionRequest>() {

					@Override
					public void onResponse(VersionRequest request) {
						if (mCustomProgress != null && mCustomProgress.isShowing()) {
							mCustomProgress.dismiss();
						}
						ConstantUtils.exitLogin(PersonalSettingActivity.this);
						finish();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (mCustomProgress != null && mCustomProgress.isShowing()) {
							mCustomProgress.dismiss();
						}
						ConstantUtils.exitLogin(PersonalSettingActivity.this);
						finish();
					}

				}, params);
		RequestManager.addRequest(logoutRequest, TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the avatar dialog when the screen is paused, so it is not left showing while
		// another activity is in front.
		if (mAvatarDialog != null && mAvatarDialog.isShowing()) {
			mAvatarDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Creates saveDir before any crop output is written into it.
		File dir = new File(PersonalAavatarDialog.saveDir);
		if (dir.exists() == false) {
			dir.mkdir();
		}

		// personalPic.jpg is the camera source handed to the cropper; personalimage.jpg (file2) is
		// the crop output that is displayed and uploaded.
		File file = new File(PersonalAavatarDialog.saveDir, "personalPic.jpg");
		File file2 = new File(PersonalAavatarDialog.saveDir, "personalimage.jpg");

		// The gallery branch needs data for the picked Uri. The camera branch does not, since it
		// crops personalPic.jpg directly. Either path ends in a crop result carrying
		// CROP_REQUEST_CODE.
		if (requestCode == IMAGE_REQUEST_CODE && data != null) {
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtras(getCropExtras(this, Uri.fromFile(file2)));
				startActivityForResult(intent, CROP_REQUEST_CODE);
			}
		} else if (requestCode == CROP_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 2 halves each side, so a 320x320 crop decodes as 160x160, a
				// quarter of the pixels. Only the display uses this; the full file is uploaded.
				opts.inSampleSize = 2;
				Bitmap photo = BitmapFactory.decodeFile(file2.getPath(), opts);
				mPersonalImageView.setImageBitmap(photo);
				updateAvatarImg(file2.getPath());
			}

		} else if (requestCode == CAMERA_REQUEST_CODE) {

			if (resultCode == RESULT_OK) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				intent.putExtras(getCropExtras(this, Uri.fromFile(file2)));
				startActivityForResult(intent, CROP_REQUEST_CODE);
			}

		} else if (requestCode == LOADINFOSUCCESS) {
			// resultCode is not checked here; any returned intent updates the text, and a missing
			// "tel" extra sets null.
			if (data != null) {
				String tel = data.getStringExtra("tel");
				mTelTextView.setText(tel);
			}
		} else if (requestCode == UPLOADIMGSUCCESS) {
			if (data != null) {
				String name = data.getStringExtra("name");
				mNickNameTextView.setText(name);
			}
		}

	}

	/**
	 * Only one avatar upload may run at a time. The flag is static, so it holds across every
	 * instance of this screen. It is cleared on an upload or profile-reload error or empty reply,
	 * and one second after a successful reload.
	 */
	private void updateAvatarImg(String imageFullPath) {
		if (!isuploadImageFlying) {
			File f = new File(imageFullPath);
			// If the crop file is missing, nothing is shown or sent and the flag stays false.
			if (f.exists()) {
				mProgressDialog = CommonDialog.ProgressDialog(this);
				mProgressDialog.show();
				isuploadImageFlying = true;
				CommitPersonalImageRequest<CommitPersonalImageResult> request = new CommitPersonalImageRequest<CommitPersonalImageResult>(
						OnlineUtils.URL_OF_COMMIT_PERSONALIMAGE, imageFullPath, CommitPersonalImageResult.class,
						new Response.Listener<CommitPersonalImageResult>() {
							@Override
							public void onResponse(CommitPersonalImageResult response) {
								// A non-null reply leads to a profile reload, which keeps the flag
								// set and the progress dialog up until the reload ends.
								if (response != null) {
									loadPersonalInfo();
								} else {
									isuploadImageFlying = false;
									mProgressDialog.dismiss();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On upload failure the cropped file is deleted and the flag is
								// cleared, so a new crop can start another upload.
								File f = new File(PersonalAavatarDialog.saveDir, "personalimage.jpg");
								if (f.exists()) {
									if (!f.delete()) {
										LogUtil.d(TAG, "delete " + f + " fail~");
									}
								}
								isuploadImageFlying = false;
								if (mProgressDialog != null) {
									mProgressDialog.dismiss();
								}
							}
						}, ConstantUtils.getToken());
				// The upload is tagged with this activity, while the reload below is tagged with
				// the AppData instance.
				RequestManager.addRequest(request, this);

			}
		}
	}

	private void loadPersonalInfo() {
		String requestUrl = OnlineUtils.URL_OF_PERSONAL_INFO;
		Map<String, String> params = new HashMap<String, String>();
		params.put(OnlineUtils.VAR_TOKEN, ConstantUtils.getToken());
		GsonRequest<PersonalInfoItem.PersonalInfoItemRequest> backgroundRequest = new GsonRequest<PersonalInfoItem.PersonalInfoItemRequest>(requestUrl,
				PersonalInfoItem.PersonalInfoItemRequest.class, null, new Response.Listener<PersonalInfoItem.PersonalInfoItemRequest>() {

					@Override
					public void onResponse(PersonalInfoItem.PersonalInfoItemRequest response) {
						if (response != null) {
							// Caches response.data, which onCreate and onResume read back through
							// ConstantUtils.getPersonalInfo.
							ConstantUtils.savePersonalInfo(response.data);
							if (mProgressDialog != null && mHandler != null) {
								// The dialog switches to a success state and stays visible for
								// 1000 ms before the runnable clears the flag, dismisses it and
								// deletes the cropped file.
								mProgressDialog.setSuccess(R.drawable.yami_ok_icon, R.string.update_success);

								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										isuploadImageFlying = false;
										mProgressDialog.dismiss();
										File f = new File(PersonalAavatarDialog.saveDir, "personalimage.jpg");
										if (f.exists()) {
											if (!f.delete()) {
												LogUtils.d(TAG, "delete " + f + " fail~");
											}
										}
									}
								}, 1000);

							}
						} else {
							if (mProgressDialog != null) {
								isuploadImageFlying = false;
								mProgressDialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mProgressDialog != null) {
							isuploadImageFlying = false;
							mProgressDialog.dismiss();
						}
					}
				}, params);
		RequestManager.addRequest(backgroundRequest, AppData.getInstance());
	}

	/**
	 * Builds the extras read by the activity that handles the crop intent. An aspect of 320:320
	 * means 1:1, a square, and the output is 320x320 pixels.
	 */
	private Bundle getCropExtras(Context context, Uri uri) {
		int aspectX = 320;
		int aspectY = 320;
		int outputX = 320;
		int outputY = 320;

		Bundle extras = new Bundle();
		extras.putString("crop", "true");
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectY);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputY);
		extras.putBoolean("scale", true);
		extras.putBoolean("scaleUpIfNeeded", true);
		// With return-data false, the cropper writes the image to the EXTRA_OUTPUT Uri instead of
		// putting a bitmap in the result intent. The CROP_REQUEST_CODE branch depends on this and
		// reads the file.
		extras.putBoolean("return-data", false);
		extras.putString("circleCrop", "true");
		extras.putParcelable(MediaStore.EXTRA_OUTPUT, uri);
		// CompressFormat.JPEG.toString() yields the enum name "JPEG", which matches the .jpg file
		// name used for the output.
		extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		extras.putBoolean("noFaceDetection", true);
		return extras;
	}

}
