package com.belrevex.access.open.fastaccess.interf;

import com.belrevex.access.open.fastaccess.channel.request.GoodsInfo;

import java.util.List;

/**
 * The game's listener for payments and the goods query.
 */
public interface HLPaymentListener {

    void onPaySuccess(String msg);

    void onPayFailed(String msg);

    void onQuerySuccess(List<GoodsInfo> goods);
}
