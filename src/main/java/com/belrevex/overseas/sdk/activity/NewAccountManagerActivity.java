package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.overseas.sdk.fragment.NewAccountBindFragment;
import com.belrevex.overseas.sdk.fragment.NewAccountSwitchRepeatCodeFragment;

/**
 * Account screens of a logged-in user outside the login screens. Type 1 opens the switch to a
 * recovery-code account; any other type, and a start without one, the channels to link. ac is the
 * open instance, which the link and switch flows close when they end.
 */
public class NewAccountManagerActivity extends BaseActivity {

    private static final String KEY_TYPE = "type";

    public static Activity ac;

    public static void start(Activity activity, int type, Bundle extra) {
        Intent intent = new Intent(activity, NewAccountManagerActivity.class);
        if (extra != null) {
            intent.putExtras(extra);
        }
        intent.putExtra(KEY_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ac = this;
        if (savedInstanceState != null) {
            return;
        }
        if (getIntent().getIntExtra(KEY_TYPE, 0) == 1) {
            addFragment(new NewAccountSwitchRepeatCodeFragment());
        } else {
            addFragment(new NewAccountBindFragment());
        }
    }

    @Override
    protected void onDestroy() {
        if (ac == this) {
            ac = null;
        }
        super.onDestroy();
    }
}
