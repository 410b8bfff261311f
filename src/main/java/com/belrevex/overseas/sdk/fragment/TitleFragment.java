/*
 * Wires the shared title bar of an inflated SDK screen: a logo, two close buttons and a switch
 * button. setValues builds a TitleFragment for a BaseActivity, binds the views with onCreateView,
 * and then stores the optional close and switch callbacks. That order matters because
 * setSwitchBtnClickListener uses switchBtn, which only onCreateView assigns. Without a close
 * callback, closing removes the current fragment from the activity. The switch button stays
 * invisible unless a non-null switch callback is given.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.UISwitchUtil;

public class TitleFragment {

    private View switchBtn ;
    private CloseBtnClickListener closeBtnClickListener;
    private SwitchBtnClickListener switchBtnClickListener;
    private BaseActivity baseActivity ;

    public TitleFragment(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    public void setSwitchBtnClickListener(SwitchBtnClickListener switchBtnClickListener) {
        // onCreateView must have run first, because switchBtn is null until then.
        if(switchBtnClickListener == null) {
            switchBtn.setVisibility(View.INVISIBLE);
        }else {
            switchBtn.setVisibility(View.VISIBLE);
        }
        
        this.switchBtnClickListener = switchBtnClickListener;
    }

    public void setCloseBtnClickListener(CloseBtnClickListener closeBtnClickListener) {
        this.closeBtnClickListener = closeBtnClickListener;
    }
    
    /**
     * The close callback is read at click time, so one set after onCreateView still takes effect.
     * After the close action, a non-null tag on the clicked view is reported as a global_click
     * event.
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(closeBtnClickListener == null) {
                baseActivity.removeFragment();
            } else {
                closeBtnClickListener.onClick();
            }

            if (baseActivity != null) {
                Object tag = v.getTag();
                if (tag != null) {
                    HLSdk.reportGlobalEvent(baseActivity, "global_click", tag + "", "18");
                }
            }
        }
    };
    
    public View onCreateView(View view) {
        ImageView logoIv = (ImageView) view.findViewById(R.id.id_logo);
        UISwitchUtil.switchLogo(logoIv);
        view.findViewById(R.id.Hl_Sdk_Close).setOnClickListener(closeListener);
        View close2 = view.findViewById(R.id.Hl_Sdk_Close2);
        close2.setOnClickListener(closeListener);
        // The second close button shares the same listener but starts hidden.
        close2.setVisibility(View.GONE);
        switchBtn = view.findViewById(R.id.hl_sdk_switch);
        // Invisible by default. setSwitchBtnClickListener shows it only for a non-null callback,
        // and clicks without a callback do nothing.
        switchBtn.setVisibility(View.INVISIBLE);
        switchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(switchBtnClickListener != null) {
                    switchBtnClickListener.onClick();
                }
            }
        });
		return view;
    }
    
    public static void setValues(Activity activity,View view,CloseBtnClickListener closeBtnClickListener,SwitchBtnClickListener switchBtnClickListener) {
        // The activity must be a BaseActivity; any other type throws ClassCastException here.
        BaseActivity baseActivity = (BaseActivity)activity;
        TitleFragment titleFragment = new TitleFragment(baseActivity);
        titleFragment.onCreateView(view);
        titleFragment.setCloseBtnClickListener(closeBtnClickListener);
        titleFragment.setSwitchBtnClickListener(switchBtnClickListener);
    }
    
    /**
     * The shorter overloads pass null for each callback they omit. Closing then falls back to
     * removeFragment, and the switch button stays invisible.
     */
    public static void setValues(Activity activity,View view,CloseBtnClickListener closeBtnClickListener) {
        setValues(activity, view, closeBtnClickListener, null);
    }
    
    public static void setValues(Activity activity,View view,SwitchBtnClickListener switchBtnClickListener) {
        setValues(activity, view, null, switchBtnClickListener);
    }

    public static void setValues(Activity activity,View view) {
        setValues(activity, view, null, null);
    }
    
    public interface CloseBtnClickListener {
        void onClick();
    }

    public interface SwitchBtnClickListener {
        void onClick();
    }
}
