/*
 * Product entry from the access server's item list. The id and name are read-only, and the price
 * fields are filled in after a store lookup. toString prints all five fields for logging.
 */
package com.belrevex.open.fastaccess.channel.impl.belrevex_global;

/**
 * A product of the access server's item list (Gson bean); the store lookup fills in the price
 * fields.
 */
public class Item {

    /**
     * Only the price fields have setters, so itemId and itemName come only from deserialization.
     */
    private String itemId;
    private String itemName;
    private String price;
    private String priceLocal;
    private String priceTag;

    public String getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceLocal(String priceLocal) {
        this.priceLocal = priceLocal;
    }

    public void setPriceTag(String priceTag) {
        this.priceTag = priceTag;
    }

    @Override
    public String toString() {
        return "Item{itemId='" + itemId + "', itemName='" + itemName + "', price='" + price
                + "', priceLocal='" + priceLocal + "', priceTag='" + priceTag + "'}";
    }
}
