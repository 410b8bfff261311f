/*
 * Wires a verification-code panel inside an existing root view. Tapping the send icon hands a
 * SendResultListener to the caller's VerifyCodeBtnClickListener. Only when the caller reports
 * onSuccess does the icon hide, with a 61-second countdown button shown in its place until the
 * timer finishes. Callers attach the panel through the static setVerifyCodeBtnClickListener and
 * read the typed code through getVerifyCode, which reads a static field shared by every instance.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

public class VerifyCodeFragment {

    /**
     * Countdown length in seconds; multiplied by 1000 when the timer is built, giving 61000 ms.
     */
    private final int CD_TIMES = 61;
    private final int countDownInterval = 1000;
    private CountDownTimer cd;
    /**
     * Static, so getVerifyCode reads the field from whichever root view was attached last.
     */
    private static EditText editText;
    private VerifyCodeBtnClickListener verifyCodeBtnClickListener;
    public interface VerifyCodeBtnClickListener {
        void onClick(SendResultListener sendResultListener);
    }
    public interface SendResultListener{
        void onSuccess();
        void onFial();
    }

    public View onCreateView(View rootView) {
        editText=rootView.findViewById(R.id.hl_yzm_editText);
        ImageButton btn = rootView.findViewById(R.id.hl_send_icon);
        final Button djsBtn = rootView.findViewById(R.id.hl_yzm_djs);
        // The listener is read at click time, so assigning it after onCreateView still takes
        // effect.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(verifyCodeBtnClickListener!=null){
                    verifyCodeBtnClickListener.onClick(new SendResultListener() {
                        @Override
                        public void onSuccess() {
                            onSendSuccessProcess(btn,djsBtn);
                        }

                        // A failed send changes nothing, so the send icon stays visible and can be
                        // tapped again.
                        @Override
                        public void onFial() {

                        }
                    });
                }
            }
        });
        return rootView;
    }

    private void onSendSuccessProcess(final ImageButton sendBtn, final Button djsBtn) {
        try {
            sendBtn.setVisibility(View.GONE);
            djsBtn.setVisibility(View.VISIBLE);
            // Kept in cd so onDetach can cancel it; onFinish swaps the two buttons back.
            cd = new CountDownTimer(CD_TIMES * 1000, countDownInterval) {
                @Override
                public void onTick(long l) {
                    // Shows seconds left minus one: a tick with 61000 ms left reads 60s, one with
                    // 1500 ms left reads 0s.
                    djsBtn.setText(((l / 1000) - 1) + "s");
                }
                @Override
                public void onFinish() {
                    sendBtn.setVisibility(View.VISIBLE);
                    djsBtn.setVisibility(View.GONE);
                }
            }.start();
        } catch (Exception e) {
            LogUtil.e(e.getMessage(),e);
        }
    }

    public void onDetach() {
        if (cd != null)
            cd.cancel();
    }

    public static void setVerifyCodeBtnClickListener(Activity activity, TextView phoneNumTv,View rootView,VerifyCodeBtnClickListener verifyCodeBtnClickListener){
        if(phoneNumTv!=null){
            String phoneNumber = Util.readPhoneNumber(activity);
            // The phone field is filled only when the stored number has exactly 11 characters
            // after trimming.
            if(phoneNumber!=null && phoneNumber.trim().length()==11){
                phoneNumTv.setText(phoneNumber);
            }
        }
        VerifyCodeFragment verifyCodeFragment = new VerifyCodeFragment();
        verifyCodeFragment.onCreateView(rootView);
        verifyCodeFragment.verifyCodeBtnClickListener=verifyCodeBtnClickListener;
    }

    /**
     * Precondition: a view must have been attached through onCreateView first, since editText is
     * only assigned there.
     */
    public static String getVerifyCode(){
        return editText.getText().toString();
    }

}
