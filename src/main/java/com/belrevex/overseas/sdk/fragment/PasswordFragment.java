/*
 * A plain click listener, not an Android fragment, that binds the hl_password_show button to the
 * hl_et_pwd field in a view that is already inflated. Each click flips the field between masked
 * and plain text.
 */
package com.belrevex.overseas.sdk.fragment;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.LogUtil;

public class PasswordFragment implements View.OnClickListener {
  
  private ImageButton button ;
  private TextView textView ;
  /**
   * False while the text is masked. onClick reads this flag to pick the new state and then inverts
   * it.
   */
  private boolean isshow = false ;
  
  public View onCreateView(Activity activity,View view) {
    
    textView =(TextView)view.findViewById(R.id.hl_et_pwd);
    button = (ImageButton)view.findViewById(R.id.hl_password_show);
    button.setOnClickListener(this);
    textView.setTypeface(Typeface.DEFAULT);
    textView.setTransformationMethod(new PasswordTransformationMethod());
    return view;
  }

  @Override
  public void onClick(View v) {
    
    // On the first click isshow is false, so the text is revealed and the icon changes to the hide
    // image. The next click masks the text and restores the seek image.
    if(isshow==false)
    {
      textView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
      button.setImageResource(R.drawable.hl_sdk_hide);
    }
    else
    {
      textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
      button.setImageResource(R.drawable.hl_sdk_seek);
    }
    if(isshow==true)
      isshow=false;
    else
      isshow=true;
    
  }
  
  public static void setHint(Activity activity,View view,int keyHint)
  {
    PasswordFragment fragment = new PasswordFragment();
    // Any exception during binding is logged and swallowed. For example, a layout that lacks
    // either view causes a NullPointerException here.
    try {
      fragment.onCreateView(activity, view);
      // Only a positive resource id sets a hint. Callers that pass -1 get the show/hide toggle and
      // keep the layout's own hint.
      if(keyHint > 0) {
        fragment.textView.setHint(keyHint);
      }
    }catch(Exception e) {
      LogUtil.e(e);
    }
  }

}
