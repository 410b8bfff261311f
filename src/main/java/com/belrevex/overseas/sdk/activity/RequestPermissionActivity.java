/*
 * Asks for a runtime permission on an empty full-screen screen and, once it is granted, runs the
 * follow-up chosen by the request code. onCreate reads the permission name, request code and an
 * optional LoginInfo from the extras and passes them to RequestPermissionUtil together with
 * mPermissionGrant. The system's answer arrives in onRequestPermissionsResult, which returns it to
 * the same util and listener. Tapping the screen or pressing back closes it.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.belrevex.overseas.sdk.model.LoginInfo;
import com.belrevex.overseas.sdk.util.AndroidBug5497Workaround;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.RequestPermissionUtil;
import com.belrevex.overseas.sdk.util.SaveAccountInfoUtil;
import com.belrevex.overseas.sdk.util.SaveRecoveryCodeUtil;
import com.belrevex.overseas.sdk.util.Util;

public class RequestPermissionActivity extends Activity {

    public static final String KEY_REQUEST_PERMISSION = "requestPermission";
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_LOGININFO = "loginInfo";
    public static final int CODE_WRITE_EXTERNAL_STORAGE_AlertRecoveryCode = 101;
    public static final int CODE_WRITE_EXTERNAL_STORAGE_SaveAccountInfo = 102;
    public static final int CODE_WRITE_EXTERNAL_STORAGE_SaveRepeatCodeInfo = 103;

    private LoginInfo loginInfo;
    /**
     * The action depends on both the code and whether LoginInfo was passed. With LoginInfo, 101
     * shows the recovery code and 102 saves the account credentials. Without it, only 103 returns
     * RESULT_OK and finishes. Any other pairing, such as 103 with LoginInfo, does nothing and
     * leaves the screen open.
     */
    private RequestPermissionUtil.PermissionGrant mPermissionGrant = new RequestPermissionUtil.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            if (loginInfo != null) {
                if (requestCode == CODE_WRITE_EXTERNAL_STORAGE_AlertRecoveryCode) {
                    SaveRecoveryCodeUtil.alertRecoveryCode(RequestPermissionActivity.this, loginInfo.getUser());
                } else if (requestCode == CODE_WRITE_EXTERNAL_STORAGE_SaveAccountInfo) { //账号密码登录模式导出
                    String account = loginInfo.getAccount();
                    // Account/password logins without an account name fall back to the email as
                    // the saved account.
                    if (account == null) account = loginInfo.getEmail();
                    SaveAccountInfoUtil.alertAndSave(RequestPermissionActivity.this, account, loginInfo.getPassword());
                }
            } else {
                if (requestCode == CODE_WRITE_EXTERNAL_STORAGE_SaveRepeatCodeInfo) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    };
    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        Bundle extras = getIntent().getExtras();
        String requestPermission = extras.getString(KEY_REQUEST_PERMISSION);
        int requestCode = extras.getInt(KEY_REQUEST_CODE);
        loginInfo = (LoginInfo) getIntent().getSerializableExtra(KEY_LOGININFO);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);
        AndroidBug5497Workaround.assistActivity(this);
        Util.setFullScreen(this);
        // A tap anywhere on the empty layout closes the screen without setting a result.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LogUtil.print("requestPermission : " + requestPermission);
        LogUtil.print("requestCode : " + requestCode);
        RequestPermissionUtil.requestPermission(this, requestCode, requestPermission, mPermissionGrant);
    }

    /**
     * 设置物理键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back event closes the screen; repeats from a held key go to the default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result back through the util so a grant reaches the same mPermissionGrant used
        // for the request.
        RequestPermissionUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }
}
