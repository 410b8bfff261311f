/*
 * Keeps small values in the private SharedPreferences file "gpay" through one shared instance; the
 * payment code uses it to map each product id to its server order id.
 */
package com.belrevex.overseas.sdk.module.googlepay;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrevex.overseas.sdk.util.LogUtil;

public class SpUtils {

    private static final String SP = "gpay";  //sp 名称
    private static SharedPreferences mSp = null;
    private static SpUtils instace = new SpUtils();

    private SpUtils(){}
    /**
     * The preferences are opened with the first context passed; later contexts are ignored.
     */
    public static SpUtils getInstace(Context context){
        if(mSp == null){
          mSp = context.getSharedPreferences(SP, Context.MODE_PRIVATE);
       }
        return instace;
    }

    /**
     * Writes synchronously with commit; only String, Boolean and Integer values are stored, and
     * anything else, null included, leaves the file unchanged.
     */
    public void save(String key, Object value){
        LogUtil.print("save key:"+key+",value:"+value);
        SharedPreferences.Editor editor = mSp.edit();
        if( value instanceof String ) {
            editor.putString(key,(String)value).commit();
        }else if(value instanceof Boolean){
            editor.putBoolean(key,(boolean)value).commit();
        }else if( value instanceof Integer) {
            editor.putInt(key,(int)value).commit();
        }
        editor.commit();
    }

    public String getString(String key ,String defValue){
        return mSp.getString(key,defValue);
    }

    public boolean getBoolean(String key ,boolean defValue){
        return mSp.getBoolean(key,defValue);
    }

    public int getInt(String key ,int defValue){
        return mSp.getInt(key,defValue);
    }

    public void remove(String key){
        LogUtil.print("remove oderId"+key);
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(key);
        editor.commit();
    }



}
