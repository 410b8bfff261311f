/*
 * Holds the login entries shown as buttons, building them from the BelrevexChannelInfo flags when
 * the adapter is created. Each bound entry gets its image from getImageResId, which is also used
 * as the row background when the layout is hl_item_account_bind, and a label from its class name
 * when the layout has a text button. A tap runs doLogin on the activity unless another tap came
 * within five seconds. setLayoutId has to be called before rows are created, since both creating
 * and binding rows read layoutId.
 */
package com.belrevex.overseas.sdk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.activity.BaseActivity;
import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.model.BelrevexChannelInfo;
import com.belrevex.overseas.sdk.module.thirdpartylogins.ThirdPartyLoginInter;
import com.belrevex.overseas.sdk.module.thirdpartylogins.facebook.FacebookLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.google.GoogleLogin;
import com.belrevex.overseas.sdk.module.thirdpartylogins.belrevex.BelrevexLogin;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;

import java.util.ArrayList;
import java.util.List;

/**
 * Login buttons: Belrevex first if added, then Facebook and Google as the channel flags allow.
 */
public class ThirdPartyLoginAdapter extends RecyclerView.Adapter<ThirdPartyLoginAdapter.MyViewHolder> {

    private List<ThirdPartyLoginInter> list = new ArrayList<>();
    private BaseActivity mContext;
    private int layoutId = R.layout.hl_item_third_party_login;

    public ThirdPartyLoginAdapter(BaseActivity context) {
        this.mContext = context;

        // Without a channel info instance no entries are added, and the list stays empty.
        if (BelrevexChannelInfo.getInstance() == null) {
            return;
        }
        if (BelrevexChannelInfo.getInstance().isShowFBLogin()) {
            list.add(new FacebookLogin());
        }
        if (BelrevexChannelInfo.getInstance().isShowGoogleLogin()) {
            list.add(new GoogleLogin());
        }
    }

    /**
     * Matches the exact runtime class, so a subclass does not match; returns the first match, or
     * null when there is none.
     */
    public ThirdPartyLoginInter getByClass(Class loginClass) {
        ThirdPartyLoginInter partyLoginInter=null;
        for (ThirdPartyLoginInter loginInter : list) {
            if (loginClass==loginInter.getClass()) {
                partyLoginInter = loginInter;
                break;
            }
        }
        return partyLoginInter;
    }

    public void addBelrevexLogin() {
        // Inserts at index 0 on every call, so calling it twice puts two entries at the front.
        list.add(0, new BelrevexLogin());
        this.notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ThirdPartyLoginInter bean = list.get(position);
        String simpleName = bean.getClass().getSimpleName();
        int imageResId = bean.getImageResId(mContext, layoutId);
        if (layoutId == R.layout.hl_item_account_bind) {
            // findViewById returns null when the layout has no such view, so this check and the
            // one on buttonView let the same holder serve layouts without them.
            if (holder.layout != null) {
                holder.layout.setBackgroundResource(imageResId);
            }
        }
        holder.imageView.setImageResource(imageResId);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.print("login: ");
                // lastClickTime is one field for the whole adapter, so a tap on any button blocks all of
                // them for 5 seconds. It starts at 0, so the first tap always passes.
                long currentTime = System.currentTimeMillis();
                // ignore repeated taps within 5 seconds
                if (currentTime - lastClickTime < 5000) {
                    T.show(mContext, mContext.getString(R.string.hl_login_text_warnig), false);
                    return;
                }
                lastClickTime = currentTime;
                bean.doLogin(mContext);
            }
        });
        if (holder.buttonView != null) {
            // FacebookLogin becomes Facebook; every occurrence of Login in the name is removed.
            holder.buttonView.setText(simpleName.replace("Login", ""));
        }
    }
    long lastClickTime = 0;

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it appear only after a
     * notify call.
     */
    public List<ThirdPartyLoginInter> getList() {
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View layout;
        ImageView imageView;
        Button buttonView;

        public MyViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.hl_third_party_login_icon);
            buttonView = (Button) itemView.findViewById(R.id.hl_third_party_login_text);
            layout = itemView.findViewById(R.id.hl_third_party_login_layout);
        }
    }
}
