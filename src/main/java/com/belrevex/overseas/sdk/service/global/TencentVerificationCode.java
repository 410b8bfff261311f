/*
 * Shows a titled dialog with a checkbox and a Close button. It turns the first of three user
 * actions into a single result: ticking the box, pressing Close, or cancelling with back or an
 * outside touch. The answered flag is the state shared by all three listeners.
 */
package com.belrevex.overseas.sdk.service.global;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrevex.overseas.sdk.api.MessageCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The verification a SECRET_VERIFY_LIMIT answer asks for: a simple human check. Its result goes
 * once to the MessageCallback as the captcha service's JSON: {"ret":0,"ticket":..,"randstr":..}
 * when checked, {"ret":2} when closed or cancelled. The caller dismisses the dialog.
 */
public class TencentVerificationCode extends Dialog {

    /**
     * Set by the first answer. Later actions are ignored, so the callback runs at most once; for
     * example, pressing Close after ticking sends nothing more.
     */
    private boolean answered;

    public TencentVerificationCode(Activity activity, final MessageCallback callback) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText("Security check");
        layout.addView(title);
        CheckBox check = new CheckBox(activity);
        check.setText("I am not a robot");
        check.setOnCheckedChangeListener((button, checked) -> {
            // Unticking sends nothing; only a tick answers.
            if (checked) {
                answer(callback, 0);
            }
        });
        layout.addView(check);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> answer(callback, 2));
        layout.addView(close);
        setContentView(layout);
        // Fires on back press or an outside touch. A plain dismiss() by the caller does not
        // trigger it.
        setOnCancelListener(dialog -> answer(callback, 2));
    }

    private void answer(MessageCallback callback, int ret) {
        if (answered) {
            return;
        }
        answered = true;
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            if (ret == 0) {
                // The ticket is a random UUID with its four hyphens removed, leaving 32 hex
                // characters. The randstr is the first 4 characters of a second, separate UUID.
                result.put("ticket", UUID.randomUUID().toString().replace("-", ""));
                result.put("randstr", UUID.randomUUID().toString().substring(0, 4));
            }
        } catch (JSONException e) {
            // put with these int and String values is not expected to throw; any JSONException is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // The second argument is true when the dialog was closed and false when the box was
        // ticked; the ret value goes both as the first argument and inside the JSON.
        callback.process(ret, ret != 0, result.toString());
    }
}
