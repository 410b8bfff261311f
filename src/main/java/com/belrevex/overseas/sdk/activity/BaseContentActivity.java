package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.overseas.sdk.fragment.AccountManageFragment;
import com.belrevex.overseas.sdk.fragment.AutoLoginFragment;
import com.belrevex.overseas.sdk.fragment.LoginHeadFragment;

/**
 * The login and account screens. The page it starts with: 0 login head, 1 account centre, 3 login
 * without a login screen (auto login by the stored login type).
 */
public class BaseContentActivity extends BaseActivity {

    private static final String KEY_PAGE = "page";

    public static void start(Activity activity, int page, Bundle extra) {
        Intent intent = new Intent(activity, BaseContentActivity.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra(KEY_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its screens back from the fragment manager.
        if (savedInstanceState != null) {
            return;
        }
        switch (getIntent().getIntExtra(KEY_PAGE, 0)) {
            case 1:
                addFragment(new AccountManageFragment());
                break;
            case 3:
                addFragment(new AutoLoginFragment());
                break;
            default:
                addFragment(new LoginHeadFragment());
                break;
        }
    }
}
