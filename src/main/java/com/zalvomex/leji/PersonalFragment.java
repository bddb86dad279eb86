/*
 * Shows the personal tab: a header above a list of three fixed rows. The header holds the
 * signed-in user's picture, nickname and phone, or a login button when no user info is stored. It
 * is refreshed from ConstantUtils.getPersonalInfo() on every onResume, so returning from login or
 * profile settings updates it. Each row's icon and click action are chosen by its title string id:
 * feedback opens the feedback screen, settings opens SettingActivity, and contact shows a dialog
 * that can call the service number.
 */
package com.zalvomex.leji;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.zalvomex.leji.personal.LoginActivity;
import com.zalvomex.leji.personal.PersonalSettingActivity;
import com.zalvomex.leji.signup.PersonalInfoItem;
import com.zalvomex.leji.utils.ConstantUtils;
import com.zalvomex.leji.volley.RequestManager;
import com.zalvomex.leji.widget.RoundedImageView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PersonalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PersonalFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys for newInstance; onCreate reads them back only when arguments were set.
     */
    private static final String ARG_PARAM2 = "param2";
    private Toolbar mToolbar;

    private String mParam1;
    private String mParam2;

    private View mRootView;
    private int [] mTitleResIds;
    private LayoutInflater mInflater;
    private ListView mListView;
    private View mHeadView;
    private RoundedImageView mPersonalImageView;
    private TextView mNickNameTextView;
    private TextView mPhoneTextView;

    private Drawable mDefaultDrawable;
    private Button mLoginButton;
    private View mLoginedView;

    /**
     * Takes the toolbar from the inflated layout and blanks its title, so mRootView must already
     * be inflated.
     */
    private void initToolBar(String title) {
        mToolbar = (Toolbar) mRootView.findViewById(R.id.tool_bar);
        mToolbar.setTitle("");
    }

    /**
     * Packs both strings into the argument bundle, which the framework keeps across fragment
     * recreation.
     */
    public static PersonalFragment newInstance(String param1, String param2) {
        PersonalFragment fragment = new PersonalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public PersonalFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the plain constructor has no arguments, so both fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_personal, container, false);
        // Called right after inflation, since initToolBar looks up its toolbar in mRootView.
        initToolBar(getResources().getString(R.string.home_tab_personal));
        mInflater = inflater;
        // Set before initView, because the adapter's getCount reads this array; its order is the
        // row order.
        mTitleResIds = new int[]{R.string.local_personal_feedback,R.string.local_personal_setting,R.string.local_perosnal_connact};

        initView();
        setOnClickListeners();
        return mRootView;
    }

    private void initView() {
        mListView = (ListView) mRootView.findViewById(R.id.personal_listview);
        // Inflated with no parent, so it takes its layout params from the list when added.
        mHeadView = mInflater.inflate(R.layout.personal_listview_head_item,null);
        // Added before setAdapter, which older ListView versions require. ListView wraps the
        // adapter, so positions passed to getView still start at 0 for the first title row.
        mListView.addHeaderView(mHeadView);

        mLoginButton = (Button) mRootView.findViewById(R.id.personal_login_button);
        mLoginedView = mRootView.findViewById(R.id.perosnal_logined_layout);

        mPersonalImageView = (RoundedImageView) mRootView.findViewById(R.id.personal_img);


        myListAdapter = new MyListAdapter();
        mListView.setAdapter(myListAdapter);

        mNickNameTextView = (TextView) mRootView.findViewById(R.id.personal_name);
        mPhoneTextView = (TextView) mRootView.findViewById(R.id.personal_tel);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the header every time the tab resumes, picking up a login or profile change made
        // in another activity.
        loadPersonalInfo();
    }

    private void loadPersonalInfo() {
        PersonalInfoItem infoItem = ConstantUtils.getPersonalInfo();
        // A non-null record means a stored login, so the user block is shown and the login button
        // hidden.
        if(infoItem!=null){
            mLoginedView.setVisibility(View.VISIBLE);
            mLoginButton.setVisibility(View.GONE);
            // A null or empty nickname hides the name line instead of leaving an empty gap.
            if(infoItem.nickName ==null || infoItem.nickName.equals("")){
                mNickNameTextView.setVisibility(View.GONE);
            }else {
                mNickNameTextView.setVisibility(View.VISIBLE);
            }
            // The default drawable serves as both the placeholder and the error image for the head
            // picture.
            RequestManager.loadImage(infoItem.headImage,
                    RequestManager.getImageListenerWithoutTransition(mPersonalImageView, mDefaultDrawable, mDefaultDrawable));
            mNickNameTextView.setText(infoItem.nickName);
            mPhoneTextView.setText(infoItem.phoneNo);
        }else{
            mLoginedView.setVisibility(View.GONE);
            mLoginButton.setVisibility(View.VISIBLE);
        }

    }

    private void setOnClickListeners() {
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        // Tapping the head picture opens profile settings.
        mPersonalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PersonalSettingActivity.class));
            }
        });
    }



    private MyListAdapter  myListAdapter;
    class MyListAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // One row per title id, which makes three with the array set in onCreateView.
            return mTitleResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call.
            View view =  mInflater.inflate(R.layout.personal_item_layout,parent,false);
            TextView title = (TextView) view.findViewById(R.id.personal_item_title);
            ImageView imageView = (ImageView) view.findViewById(R.id.personal_item_img);
            // Cases match on string resource ids, so reordering mTitleResIds moves a row together
            // with its icon and action; e.g. position 1 is local_personal_setting and opens
            // SettingActivity.
            switch (mTitleResIds[position]){
                case R.string.local_personal_feedback:
                    imageView.setBackgroundResource(R.drawable.personal_feedback);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							FeedbackAPI.openFeedbackActivity(getActivity());
						}
                    });
                    break;
                case R.string.local_personal_setting:
                    imageView.setBackgroundResource(R.drawable.personal_setting);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), SettingActivity.class));
                        }
                    });
                    break;
                case R.string.local_perosnal_connact:
                    imageView.setBackgroundResource(R.drawable.personal_contact);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.setting_contact).content(R.string.Service_about)
                                    .positiveText(R.string.call_tel).negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            // ACTION_CALL places the call at once rather than
                                            // opening the dialer, and it needs the CALL_PHONE
                                            // permission.
                                            Intent intent = new Intent(Intent.ACTION_CALL,
                                                    Uri.parse("tel:"+getActivity().getResources().getString(R.string.Service_tel)));
                                            getActivity().startActivity(intent);
                                        }
                                    }).show();
                        }
                    });
                    break;

            }
            // The title is set for every position, including an id that no case matched.
            title.setText(mTitleResIds[position]);

            return view;
        }
    }

}
