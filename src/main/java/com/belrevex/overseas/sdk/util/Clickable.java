package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text (terms, privacy) that runs a listener, unless its activity is
 * already finishing.
 */
public class Clickable extends ClickableSpan {

    private final View.OnClickListener listener;
    private final Activity activity;

    public Clickable(View.OnClickListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        if (activity != null && activity.isFinishing()) {
            return;
        }
        listener.onClick(widget);
    }
}
