/*
 * As soon as the view is built, it sends repeatCodeAccount with the current uid and shows the
 * recovery id and code from the answering User. That User is kept in mUser, and the save button is
 * inert until it is set. Saving first goes through RequestPermissionActivity for write-storage
 * permission, and only a RESULT_OK answer with the matching request code leads to
 * SaveRecoveryCodeUtil.alertRecoveryCode.
 */
package com.belrevex.overseas.sdk.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.overseas.sdk.activity.RequestPermissionActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.SaveRecoveryCodeUtil;

/**
 * Links a recovery code to the logged-in account: the server activates it (repeatCodeAccount with
 * no code) and answers the recovery id and code, shown here and, once storage may be written,
 * saved as a picture.
 */
public class NewAccountBindRepeatCodeFragment extends BaseFragment implements View.OnClickListener {

    private TextView mRecoveryId;
    private TextView mRecoveryCode;
    /**
     * Null until repeatCodeAccount answers; it stays null after an error, which keeps the save
     * button inert.
     */
    private User mUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountbind_repeatcode, container, false);
        mRecoveryId = (TextView) view.findViewById(R.id.hl_recovery_id_text);
        mRecoveryCode = (TextView) view.findViewById(R.id.hl_recovery_code_text);
        view.findViewById(R.id.hl_fragment_new_accountbind_repeatcode_back).setOnClickListener(this);
        view.findViewById(R.id.hl_repeat_code_save).setOnClickListener(this);
        // The request is started in onCreateView, so each time the view is re-created the server
        // is asked again.
        showLoading();
        // Precondition: a user is logged in; the LoginInfo and its User are dereferenced without
        // checks.
        Long uid = BelrevexChannelInfo.getInstance().getUserLoginInfo().getUser().getUid();
        BelrevexHttpMethods.getInstance().repeatCodeAccount(mActivity, uid, null, null, new ObserverOnNextAndErrorListener<User>() {
            @Override
            public void onNext(User user) {
                dismissLoading();
                mUser = user;
                mRecoveryId.setText(user.getRecovery_id());
                mRecoveryCode.setText(user.getRecovery_code());
            }

            @Override
            public void onError(BelrevexException e) {
                dismissLoading();
                BelrevexToast.show(mActivity, e.getMessage());
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.hl_fragment_new_accountbind_repeatcode_back) {
            removeFragment();
        } else if (v.getId() == R.id.hl_repeat_code_save && mUser != null) {
            Intent intent = new Intent(mActivity, RequestPermissionActivity.class);
            intent.putExtra(RequestPermissionActivity.KEY_REQUEST_PERMISSION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            intent.putExtra(RequestPermissionActivity.KEY_REQUEST_CODE, RequestPermissionActivity.CODE_WRITE_EXTERNAL_STORAGE_SaveRepeatCodeInfo);
            // Started from the fragment rather than the activity, so the result is delivered to
            // this fragment's onActivityResult.
            startActivityForResult(intent, RequestPermissionActivity.CODE_WRITE_EXTERNAL_STORAGE_SaveRepeatCodeInfo);
        }
    }

    /**
     * RESULT_OK means storage may be written. The saved-picture dialog closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result code is ignored, so the picture is only offered after a
        // RESULT_OK answer.
        if (requestCode == RequestPermissionActivity.CODE_WRITE_EXTERNAL_STORAGE_SaveRepeatCodeInfo
                && resultCode == Activity.RESULT_OK) {
            SaveRecoveryCodeUtil.alertRecoveryCode(mActivity, mUser);
        }
    }
}
