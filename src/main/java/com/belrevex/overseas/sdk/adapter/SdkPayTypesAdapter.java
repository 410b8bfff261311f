/*
 * Shows PayChannelModel entries as a list or as a grid of rowCount columns and keeps one of them
 * selected. The selection lives in two places that must stay in step: each model's selected flag,
 * and last_selected_view with last_selected_position, which point at the cell now shown as
 * selected. Binding a model whose flag is already set, or tapping a cell, clears the previous
 * selection, marks the new one and reports it to the listener. The count is padded to a full last
 * row, and the padding cells are hidden.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.Util;

import java.util.List;

public class SdkPayTypesAdapter extends RecyclerView.Adapter<SdkPayTypesAdapter.MyViewHolder> {

    private static final int Type_Common = 0;
    private static final int Type_Zhanwei = 1;

    private Context mContext;
    private List<PayChannelModel> mDatas;
    private int rowCount;

    private OnPayTypeClickListener listener;

    public void setListener(OnPayTypeClickListener listener) {
        this.listener = listener;
    }

    private View last_selected_view;
    private int last_selected_position;

    /**
     * The raw List is stored as is and must hold PayChannelModel items; rowCount must not be zero
     * because getItemCount divides by it.
     */
    public SdkPayTypesAdapter(Context context, List datas, int rowCount_) {
        this.mContext = context;
        this.mDatas = datas;
        this.rowCount = rowCount_;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.hl_pay_item_pay_type, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Only a grid gets column margins, and the cast requires the RecyclerView to use a
        // GridLayoutManager whenever rowCount is not 1.
        if (rowCount != 1) {

            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            int mPosition = position + 1;

            // With rowCount 3, position 0 gives 1 (first column, 4dp on the right), position 1
            // gives 2 (middle, 4dp on each side) and position 2 gives 0 (last column, 4dp on the
            // left), so neighbouring cells sit 8dp apart; with rowCount 2 no cell is a middle one.
            if (mPosition % rowCount == 1) {
                // first column
                lp.setMargins(0, 0, Util.dp2px(mContext, 4), 0);
            } else if (mPosition % rowCount == 0) {
                // last column
                lp.setMargins(Util.dp2px(mContext, 4), 0, 0, 0);
            } else {
                // middle columns
                lp.setMargins(Util.dp2px(mContext, 4), 0, Util.dp2px(mContext, 4), 0);
            }
            holder.itemView.setLayoutParams(lp);
        }

        if (getItemViewType(position) == Type_Zhanwei) {
            // placeholder cell that pads the last row
            holder.linearLayout.setVisibility(View.GONE);
            return;
        }
        if (this.mDatas != null) {

            LogUtil.print(this.mDatas.toString());
            // Each bind of a flagged model, including a rebind after scrolling, repeats these
            // selection steps and calls the listener again.
            if (this.mDatas.get(position).isSelected()) {
                if (last_selected_view != null) {
                    last_selected_view.setSelected(false);
                }
                // last_selected_position starts at 0, so the first selection clears the flag of
                // position 0 before setting its own.
                this.mDatas.get(last_selected_position).setSelected(false);

                last_selected_view = holder.hl_view_selector;
                last_selected_position = position;

                holder.hl_view_selector.setSelected(true);
                this.mDatas.get(position).setSelected(true);

                //初始化的时候打调用
                if (listener != null) {
                    listener.onPayTypeClick(this.mDatas.get(position));
                }

            } else {
                holder.hl_view_selector.setSelected(false);
            }

            holder.imageView.setImageResource(this.mDatas.get(position).getrID());
            holder.textView.setText(this.mDatas.get(position).getName());

            // position is the value captured at bind time; clearing the old flag before setting
            // the new one leaves a single flagged model even when the same cell is tapped again.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (last_selected_view != null) {
                        last_selected_view.setSelected(false);
                    }
                    mDatas.get(last_selected_position).setSelected(false);

                    last_selected_view = holder.hl_view_selector;
                    last_selected_position = position;

                    mDatas.get(position).setSelected(true);
                    holder.hl_view_selector.setSelected(true);

                    if (listener!= null) {
                        listener.onPayTypeClick(mDatas.get(position));
                    }

                    LogUtil.print("click" + mDatas.toString());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.size() > position ? Type_Common : Type_Zhanwei;
    }

    @Override
    public int getItemCount() {
        if (mDatas.size() % rowCount == 0) {
            return mDatas.size();
        } else {
            return mDatas.size() + (rowCount - mDatas.size() % rowCount);
        }
    }

    private int getImageItemWidth() {
        // With a 1080-pixel-wide screen and rowCount 4 this gives 270 pixels.
        return this.mContext.getResources().getDisplayMetrics().widthPixels / rowCount;
    }

    private int measuredViewHeight(View view) {
        int statusBarHeight = Util.getStatusHeight(mContext);
        int phoneHeight = this.mContext.getResources().getDisplayMetrics().heightPixels;
        float density = this.mContext.getResources().getDisplayMetrics().density;
        // The height follows only from the screen height, status bar height and density, by the
        // same steps as in SMSpayTypesAdapter; the view argument is not read.
        return (int) (((((phoneHeight- statusBarHeight) * 360 / 560 - density) * 285.0F / 360.0F) - density) / 2.0F);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout linearLayout;
        ImageView imageView;
        TextView textView;
        View hl_item_line;
        View hl_view_selector;

        public MyViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.hl_tv_pay_desc);
            imageView = (ImageView) itemView.findViewById(R.id.hl_iv_pay_icon);
            linearLayout = (RelativeLayout) itemView.findViewById(R.id.hl_ll_pay_type);
            hl_view_selector = itemView.findViewById(R.id.hl_view_selector);
            hl_item_line = itemView.findViewById(R.id.hl_item_line);
        }
    }

    public interface OnPayTypeClickListener {
        void onPayTypeClick(PayChannelModel payChannel);
    }

}
