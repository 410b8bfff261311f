/*
 * Toggles a sandbox flag, isSanbox, stored in the sanbox SharedPreferences, when the user enters
 * the matching password. doChange reads the bundled sanbox.json asset and compares the MD5 of the
 * typed text with the asset's password field. On a match it flips the flag between true and false,
 * shows a toast and finishes the activity.
 */
package com.belrevex.overseas.sdk.fragment;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.MD5Util;
import com.belrevex.overseas.sdk.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class SanboxPwdFragment extends BaseFragment {

    TextView sanboxPwd ;
    Button btnSubmit ;
    /**
     * Opened on each doChange call rather than when the view is created.
     */
    private SharedPreferences sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_sanbox_pwd, container, false);
        initView(view);
        TitleFragment.setValues(mActivity, view);
        Util.processKeyDone(sanboxPwd, btnSubmit);
        sanboxPwd.setTypeface(Typeface.DEFAULT);
        sanboxPwd.setTransformationMethod(new PasswordTransformationMethod());
        return view;
    }
    
    private void initView(View view) {
        sanboxPwd = (TextView) view.findViewById(R.id.hl_sdk_old_pwd);
        btnSubmit = (Button) view.findViewById(R.id.hl_Submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                doChange();
            }
        });
    }
    
    public void doChange() { 
        
        String sanboxPwdStr = sanboxPwd.getText().toString();  
        String content = null;
        try {
        // Lines are concatenated without separators, which a JSON parser accepts because line
        // breaks between tokens are only whitespace.
        InputStream is = this.mActivity.getAssets().open("sanbox.json");
        BufferedReader  in = new BufferedReader(new InputStreamReader(is,"utf-8"));
        StringBuilder builder = new StringBuilder();
        String s = null ;
        while((s=in.readLine())!=null)
        {
            builder.append(s);
        }
        content = builder.toString();
        is.close();
        in.close();
    }catch(Exception e)
    {
        // Any read error is logged and leaves content null, so the method returns before parsing.
        LogUtil.e("读取sanbox.json错误！");
    }
        // nothing to compare against when the asset could not be read
        if (content == null) {
            return;
        }
        
        try {
            JSONObject  json = new JSONObject(content);
            sp = mActivity.getSharedPreferences("sanbox", 0);
            // When the flag has never been stored, the check below falls into the else branch, so
            // the first successful toggle stores true.
            String oldsanceMode = sp.getString("isSanbox", "");
          // A wrong password changes nothing and shows no message. A missing password key makes
          // json.get throw JSONException, which is logged below.
          if (MD5Util.toMD5(sanboxPwdStr).equals(json.get("password"))) {
              SharedPreferences.Editor edit = sp.edit();
              if("true".equals(oldsanceMode)) {
                  edit.putString("isSanbox", "false");
                  Toast.makeText(mActivity, "沙箱模式已关闭，请关闭应用重试！", Toast.LENGTH_SHORT).show();
              }else {
                  edit.putString("isSanbox", "true");
                  Toast.makeText(mActivity, "沙箱模式已开启，请关闭应用重试！", Toast.LENGTH_SHORT).show();
              }
              // commit writes the new value synchronously, before finish closes the activity.
              edit.commit();
              mActivity.finish();
          }
        }catch(JSONException e)
        {
            LogUtil.e("开启沙箱或者关闭沙箱出现问题！");
            e.printStackTrace();
        }
    }
}
