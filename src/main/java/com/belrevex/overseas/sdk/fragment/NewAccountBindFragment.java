/*
 * Shows the account-binding screen for the logged-in user, with Google, Facebook, Twitter and code
 * options each shown or hidden by the channel's settings. initView reads the current user from
 * BelrevexChannelInfo and picks the name to display. It marks each third-party button linked or
 * unlinked by searching the user's tripartiteBindInfo extra for that channel's entry. Each button
 * starts its provider's sign-in flow, the code option opens NewAccountBindRepeatCodeFragment, and
 * the back image removes this fragment.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.SignInActivity;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.ResUtils;
import com.belrevex.overseas.sdk.view.HLButton;

import java.util.Map;

public class NewAccountBindFragment extends BaseFragment implements View.OnClickListener {

    private TextView mUserName;
    private HLButton mGoogleBtn;
    private HLButton mFacebookBtn;
    private HLButton mTwitterBtn;
    private LinearLayout mGoogleBtnLayout;
    private LinearLayout mFacebookBtnLayout;
    private LinearLayout mTwitterBtnLayout;
    private ImageView mBackBtn;
    private HLButton mRepeatCodeBtn;
    private LinearLayout mRepeatCodeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountbind, container, false);
        initView(view);
        return view;
    }

    /**
     * Expects BelrevexChannelInfo to hold a logged-in user whose extend-info map is non-null.
     */
    private void initView(View view) {
        mUserName = (TextView) view.findViewById(R.id.hl_fragment_new_accountbind_username);
        mGoogleBtnLayout = (LinearLayout) view.findViewById(R.id.hl_fragment_new_accountbind_google_layout);
        mFacebookBtnLayout = (LinearLayout) view.findViewById(R.id.hl_fragment_new_accountbind_facebook_layout);
        mTwitterBtnLayout = (LinearLayout) view.findViewById(R.id.hl_fragment_new_accountbind_twitter_layout);
        mBackBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountbind_back);
        mGoogleBtn = (HLButton) view.findViewById(R.id.hl_fragment_new_accountbind_google);
        mFacebookBtn = (HLButton) view.findViewById(R.id.hl_fragment_new_accountbind_facebook);
        mTwitterBtn = (HLButton) view.findViewById(R.id.hl_fragment_new_accountbind_twitter);
        mRepeatCodeBtn = (HLButton) view.findViewById(R.id.hl_fragment_new_accountbind_repeat_code);
        mRepeatCodeLayout = (LinearLayout) view.findViewById(R.id.hl_fragment_new_accountbind_repeat_code_layout);
        mGoogleBtnLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowGoogleLogin() ? View.VISIBLE : View.GONE);
        mFacebookBtnLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowFBLogin() ? View.VISIBLE : View.GONE);
        mTwitterBtnLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowTwitterLogin() ? View.VISIBLE : View.GONE);
        mRepeatCodeLayout.setVisibility(BelrevexChannelInfo.getInstance().isShowYJM() ? View.VISIBLE : View.GONE);
        // If the Twitter module is not initialized, the Twitter option is hidden even when the
        // channel allows it.
        if (!TwitterLogin.isInitialized) {
            mTwitterBtnLayout.setVisibility(View.GONE);
            mTwitterBtn.setVisibility(View.GONE);
        }
        User user = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser();
        String email = user.getEmail();
        String nikeName = user.getNikeName();
        LogUtil.e("nikeName:" + nikeName + ",email:" + email);
        // Email takes priority over nickname. A nickname containing the marker string is not
        // shown, and the text view then keeps its layout text. With neither value the view is
        // hidden.
        if (!TextUtils.isEmpty(email)) {
            mUserName.setText(email);
        } else if (!TextUtils.isEmpty(nikeName)) {
            if (!nikeName.contains("游客")) {
                mUserName.setText(nikeName);
            }
        } else {
            mUserName.setVisibility(View.GONE);
        }
        Map ext = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getExtendInfo();
        // The bind info is matched as plain text: a channel counts as linked only when its exact
        // quoted channel entry appears in the string form.
        if (ext.get("tripartiteBindInfo") != null) {
            String tripartiteBindInfo = ext.get("tripartiteBindInfo").toString();
            mGoogleBtn.setLinkedState(tripartiteBindInfo.contains("\"channel\":\"google\""));
            mFacebookBtn.setLinkedState(tripartiteBindInfo.contains("\"channel\":\"facebook\""));
            mTwitterBtn.setLinkedState(tripartiteBindInfo.contains("\"channel\":\"twitter\""));
            // A linked channel's layout gets a transparent background; an unlinked one shows the
            // provider image.
            if (tripartiteBindInfo.contains("\"channel\":\"google\"")) {
                mGoogleBtnLayout.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                mGoogleBtnLayout.setBackgroundResource(R.drawable.hl_img_google);
            }
            if (tripartiteBindInfo.contains("\"channel\":\"facebook\"")) {
                mFacebookBtnLayout.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                mFacebookBtnLayout.setBackgroundResource(R.drawable.hl_img_facebook);
            }
            if (tripartiteBindInfo.contains("\"channel\":\"twitter\"")) {
                mTwitterBtnLayout.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                mTwitterBtnLayout.setBackgroundResource(R.drawable.hl_img_twitter);
            }
        } else {
            mGoogleBtn.setLinkedState(false);
            mFacebookBtn.setLinkedState(false);
            mTwitterBtn.setLinkedState(false);
            mGoogleBtnLayout.setBackgroundResource(R.drawable.hl_img_google);
            mFacebookBtnLayout.setBackgroundResource(R.drawable.hl_img_facebook);
            mTwitterBtnLayout.setBackgroundResource(R.drawable.hl_img_twitter);
        }
        // The code option is always shown unlinked, whatever the bind info holds.
        mRepeatCodeBtn.setLinkedState(false);
        mRepeatCodeLayout.setBackgroundResource(R.drawable.hl_img_yjm);
        mGoogleBtn.setBtnClickListener(new HLButton.OnHLButtonClickListener() {
            @Override
            public void onBtnClick() {
                mActivity.startActivity(new Intent(mActivity, SignInActivity.class));
            }
        });
        mFacebookBtn.setBtnClickListener(new HLButton.OnHLButtonClickListener() {
            @Override
            public void onBtnClick() {
                mActivity.startActivity(new Intent(mActivity, com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.SignInActivity.class));
            }
        });
        mTwitterBtn.setBtnClickListener(new HLButton.OnHLButtonClickListener() {
            @Override
            public void onBtnClick() {
                LogUtil.print("twitter按钮登陆");
                TwitterLogin.login(mActivity);
            }
        });
        mBackBtn.setOnClickListener(this);
        mRepeatCodeBtn.setBtnClickListener(new HLButton.OnHLButtonClickListener() {
            @Override
            public void onBtnClick() {
                addFragment(new NewAccountBindRepeatCodeFragment());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The back button's id is looked up by resource name each time a click arrives.
        if (view.getId() == ResUtils.getViewId("hl_fragment_new_accountbind_back")) {
            removeFragment();
        }
    }
}
