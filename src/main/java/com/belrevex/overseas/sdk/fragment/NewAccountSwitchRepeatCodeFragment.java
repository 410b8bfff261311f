/*
 * Shows a form where the user enters a recovery ID and a recovery code to switch to another
 * account, and passes both values to YjmLogin. onCreateView inflates the layout, and initView
 * sends clicks from the back, cancel, submit and info buttons to a single onClick. That handler
 * removes this fragment, runs doLogin, or adds NewAccountBindRepeatCodeIntroFragment.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.module.thirdpartylogins.yjm.YjmLogin;
import com.belrevex.overseas.sdk.util.ResUtils;
import com.belrevex.overseas.sdk.util.T;

public class NewAccountSwitchRepeatCodeFragment extends BaseFragment implements View.OnClickListener{

    private ImageView mBackBtn;

    private TextView mUserName;

    private Button mCancelBtn;

    private Button mSubmitBtn;

    private EditText mRecoveryIdEdit;

    private EditText mReoveryCodeEdit;

    private ImageView mRepeatShowBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountswitch_repeatcode, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBackBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_back);
        mUserName = (TextView) view.findViewById(R.id.hl_fragment_new_accountswitch_username);
        mCancelBtn = (Button) view.findViewById(R.id.hl_repeat_code_cancel);
        mSubmitBtn = (Button) view.findViewById(R.id.hl_repeat_code_submit);
        mRecoveryIdEdit = (EditText) view.findViewById(R.id.hl_recovery_id_edit_account);
        mReoveryCodeEdit = (EditText) view.findViewById(R.id.hl_recovery_code_edit_account);
        mRepeatShowBtn = (ImageView) view.findViewById(R.id.hl_fragment_new_accountswitch_show);

        mBackBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mRepeatShowBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are looked up by resource name through ResUtils rather than compared with R.id
        // constants. The back and cancel buttons both do the same thing: remove this fragment.
        if(v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_back")) {
            removeFragment();
        }else if(v.getId() == ResUtils.getViewId("hl_repeat_code_cancel")) {
            removeFragment();
        }else if(v.getId() == ResUtils.getViewId("hl_repeat_code_submit")) {
            doLogin();
        }else if(v.getId() == ResUtils.getViewId("hl_fragment_new_accountswitch_show")) {
            // The info icon adds NewAccountBindRepeatCodeIntroFragment through addFragment, while
            // this form stays in place.
            addFragment(new NewAccountBindRepeatCodeIntroFragment());
        }
    }

    public void doLogin() {
        String uid = mRecoveryIdEdit.getText().toString();
        String code = mReoveryCodeEdit.getText().toString();
        // Both fields must be non-empty. The text is not trimmed, so a single space passes this
        // check. If either field is empty, a toast asks for both values and no login is attempted.
        if (uid.length() > 0 && code.length() > 0) {
            new YjmLogin().doLogin(getHoldingActivity(), uid, code, true);
        } else {
            T.show(getHoldingActivity(), getHoldingActivity().getString(R.string.hl_account_and_pwd_can_not_null), false);
        }
    }

}
