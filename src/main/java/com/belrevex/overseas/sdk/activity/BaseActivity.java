package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.belrevex.overseas.sdk.fragment.BaseFragment;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.module.thirdpartylogins.twitter.TwitterLogin;
import com.belrevex.overseas.sdk.service.base.MyProgressDialog;

/**
 * Hosts the SDK screens: BaseFragments shown one at a time in the container id_content, with a
 * back stack. Back and the screens' close buttons remove the top screen; removing the last one
 * closes the activity.
 */
public class BaseActivity extends Activity {

    private MyProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.id_content);
        content.setBackgroundColor(Color.WHITE);
        setContentView(content);
    }

    /**
     * Shows fragment in place of the current screen, which comes back when fragment is removed.
     * Callers may be answering an HTTP request, so the change is made on the UI thread.
     */
    public void addFragment(final BaseFragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tag = fragment.getClass().getSimpleName();
                getFragmentManager().beginTransaction()
                        .replace(R.id.id_content, fragment, tag)
                        .addToBackStack(tag)
                        .commitAllowingStateLoss();
            }
        });
    }

    public void removeFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    /** Twitter's sign-in answers the screen it was started from. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TwitterLogin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        removeFragment();
    }

    /**
     * One dialog per activity, reused. Touches outside it do not cancel it.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new MyProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
