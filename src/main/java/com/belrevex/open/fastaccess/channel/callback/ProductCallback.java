package com.belrevex.open.fastaccess.channel.callback;

import java.util.List;

/**
 * Answer of a product query.
 */
public interface ProductCallback {

    void onProductInfo(List<PayProduct> productInfo);

    void onFail(String msg);
}
