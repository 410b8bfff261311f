/*
 * Shows ShortTermItem entries in a grid of rowCount columns, each cell using the one payIcon
 * passed in and the item's description as its text. getItemCount pads the data to a full last row,
 * and getItemViewType marks the padding positions as Type_Zhanwei so onBindViewHolder can hide
 * them. Each view holder takes its height from the screen width, and a tap on a real cell hands
 * its item to the listener set through setListener.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.model.ShortTermItem;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.util.Util;

import java.util.List;

public class SMSpayTypesAdapter extends RecyclerView.Adapter<SMSpayTypesAdapter.MyViewHolder> {

    private static final int Type_Common = 0;
    private static final int Type_Zhanwei = 1;

    private Context mContext;
    private List<ShortTermItem> mDatas;
    private int rowCount;
    private int payIcon;

    private OnPayTypeClickListener listener;

    public void setListener(OnPayTypeClickListener listener) {
        this.listener = listener;
    }

    /**
     * rowCount must not be zero, since getItemCount and getImageItemWidth divide by it; the list
     * is stored as passed, so later changes to it appear only after a notify call.
     */
    public SMSpayTypesAdapter(Context context, List<ShortTermItem> datas, int rowCount_, int payIcon) {
        this.mContext = context;
        this.mDatas = datas;
        this.rowCount = rowCount_;
        this.payIcon = payIcon;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hl_sms_pay_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Padding positions have no data behind them, so they must return before mDatas.get;
        // RecyclerView keeps holders apart by view type, so a hidden holder is only rebound to
        // another padding position.
        if (getItemViewType(position) == Type_Zhanwei) {
            // placeholder cell that pads the last row
            holder.linearLayout.setVisibility(View.GONE);
            return;
        }
        final ShortTermItem mShortTermItem = mDatas.get(position);

        holder.textView.setText(mShortTermItem.getDescription());
        holder.imageView.setImageResource(this.payIcon);

        // The listener field is read at tap time, so a listener set after binding still receives
        // taps on cells bound earlier.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPayTypeClick(mShortTermItem);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.size() > position ? Type_Common : Type_Zhanwei;
    }

    @Override
    public int getItemCount() {
        // With 7 items and rowCount 3, 7 % 3 is 1, so the count is 7 + (3 - 1) = 9 and positions 7
        // and 8 are padding.
        if (mDatas.size() % rowCount == 0) {
            return mDatas.size();
        } else {
            return mDatas.size() + (rowCount - mDatas.size() % rowCount);
        }
    }

    private int getImageItemWidth() {
        return this.mContext.getResources().getDisplayMetrics().widthPixels / rowCount;
    }

    private int measuredViewHeight(View view) {
        int statusBarHeight = Util.getStatusHeight(mContext);
        int phoneHeight = this.mContext.getResources().getDisplayMetrics().heightPixels;
        float density = this.mContext.getResources().getDisplayMetrics().density;
        // With height 1920, status bar 60 and density 3, (1860 * 360 / 560) is 1195 in integer
        // math, then (1195 - 3) * 285 / 360 is about 943.67, and subtracting 3 and halving gives
        // 470.
        return (int) (((((phoneHeight- statusBarHeight) * 360 / 560 - density) * 285.0F / 360.0F) - density) / 2.0F);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        ImageView imageView;
        TextView textView;

        public MyViewHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

            // With a 1080-pixel-wide screen and rowCount 3 each cell is 360 wide, so its height
            // becomes 180 pixels.
            int height = getImageItemWidth()/2;
            layoutParams.height = height;
            itemView.setLayoutParams(layoutParams);

            imageView = (ImageView) itemView.findViewById(R.id.hl_iv_pay_icon);
            textView = (TextView) itemView.findViewById(R.id.hl_tv_pay_desc);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.hl_ll_pay_type);
        }
    }

    public interface OnPayTypeClickListener {
        void onPayTypeClick(ShortTermItem payChannel);
    }

}
