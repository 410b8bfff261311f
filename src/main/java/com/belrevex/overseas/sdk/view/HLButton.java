package com.belrevex.overseas.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belrevex.overseas.sdk.login.R;

/**
 * The link button of a channel row: "Link" while the channel is not linked to the account, when a
 * click runs the listener, and "Linked" (clicks ignored) once it is.
 */
public class HLButton extends Button {

    private boolean linked;
    private OnHLButtonClickListener btnClickListener;

    public interface OnHLButtonClickListener {
        void onBtnClick();
    }

    public HLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLinkedState(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linked && btnClickListener != null) {
                    btnClickListener.onBtnClick();
                }
            }
        });
    }

    public void setLinkedState(boolean linked) {
        this.linked = linked;
        setText(linked ? R.string.hl_btn_linked : R.string.hl_btn_link);
    }

    public void setBtnClickListener(OnHLButtonClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }
}
