package com.belrevex.access.open.fastaccess.channel.request;

/**
 * One product with its store price, as the goods query hands it to the game (Gson-serialised).
 */
public class GoodsInfo {

    private final String itemId;
    private final String price;
    private final String priceLocal;
    private final String priceTag;

    public GoodsInfo(String itemId, String price, String priceLocal, String priceTag) {
        this.itemId = itemId;
        this.price = price;
        this.priceLocal = priceLocal;
        this.priceTag = priceTag;
    }

    @Override
    public String toString() {
        return "GoodsInfo{itemId='" + itemId + "', price='" + price + "', priceLocal='" + priceLocal
                + "', priceTag='" + priceTag + "'}";
    }
}
