/*
 * Feeds a list widget with account names, one row per string, each with a delete button. The entry
 * "guest" is shown with the AccountManager.SP_GUEST_CN label and its delete button hidden. Row
 * taps and delete taps are passed by position to the OnClicked callback, and setAndUpdate swaps in
 * a new list and redraws.
 */
package com.belrevex.overseas.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.overseas.sdk.login.R;
import com.belrevex.overseas.sdk.util.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class SdkUserSelectAdapter extends BaseAdapter {
    private Context mContext;

    public OnClicked mOnClicked;

    private List<String> list = new ArrayList<>();

    public SdkUserSelectAdapter(Context context, List<String> list) {
        mContext = context;

        this.list=list;
    }

    public void setAndUpdate(List<String> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The row is inflated without a parent, so the layout attributes of its root are not
            // taken from the XML; the holder is stored as the view's tag for reuse.
            view = LayoutInflater.from(mContext).inflate(R.layout.hl_item_account_option, null);
            viewHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.option_item_layout);
            viewHolder.textView = (TextView) view.findViewById(R.id.option_item_text);
            viewHolder.delBtn = (Button) view.findViewById(R.id.option_item_del);
            // This is set only when a row is first inflated, so a recycled row keeps the position
            // it was created for.
            viewHolder.delBtn.setContentDescription("option_item_del" + position);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if ("guest".equals(list.get(position))) {
            viewHolder.textView.setText(AccountManager.SP_GUEST_CN);
            // INVISIBLE rather than GONE keeps the button's space in the row.
            viewHolder.delBtn.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.textView.setText(list.get(position));
            viewHolder.delBtn.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every call, so a reused row reports its current position;
        // mOnClicked must be set before any tap, as it is not null-checked.
        viewHolder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClicked.onItemSelected(position);
            }
        });

        viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClicked.onItemDelete(position);
            }
        });

        return view;
    }

    public void setOnClicked(OnClicked onClicked) {
        mOnClicked = onClicked;
    }

    public interface OnClicked {
        void onItemSelected(int position);

        void onItemDelete(int position);
    }

    class ViewHolder {
        RelativeLayout relativeLayout;
        TextView textView;
        Button delBtn;
    }

}
