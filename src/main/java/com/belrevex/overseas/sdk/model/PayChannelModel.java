package com.belrevex.overseas.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One payment channel on the pay screen, built from the channel codes the SDK server supports.
 */
public class PayChannelModel {
    private static List<String> supporterWallet = new ArrayList<>();
    private static List<String> supporterCodePay = new ArrayList<>();

    private PayChannel payChannel;
    private String name;
    private int rID;
    private boolean selected;

    /**
     * Wallet channels in server order, the first one selected.
     */
    public static List<PayChannelModel> getWalletChannel() {
        return toChannels(supporterWallet);
    }

    /**
     * Cash-card channels in server order, the first one selected.
     */
    public static List<PayChannelModel> getCashCardChannel() {
        return toChannels(supporterCodePay);
    }

    public static void setSupporterWallet(List<String> codes) {
        supporterWallet = codes == null ? new ArrayList<String>() : codes;
    }

    public static void setSupporterCodePay(List<String> codes) {
        supporterCodePay = codes == null ? new ArrayList<String>() : codes;
    }

    /**
     * Unknown codes are skipped.
     */
    private static List<PayChannelModel> toChannels(List<String> codes) {
        List<PayChannelModel> channels = new ArrayList<>();
        for (String code : codes) {
            for (PayChannel payChannel : PayChannel.values()) {
                if (payChannel.value.equalsIgnoreCase(code)) {
                    PayChannelModel model = new PayChannelModel();
                    model.payChannel = payChannel;
                    model.name = payChannel.label;
                    channels.add(model);
                    break;
                }
            }
        }
        if (!channels.isEmpty()) {
            channels.get(0).setSelected(true);
        }
        return channels;
    }

    public PayChannel getPayChannel() {
        return payChannel;
    }

    public String getName() {
        return name;
    }

    /**
     * Icon resource; 0 (no icon) until the pay resources name one.
     */
    public int getrID() {
        return rID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "PayChannelModel{payChannel=" + payChannel + ", name=" + name + ", selected=" + selected + "}";
    }

    /**
     * Payment channels; the value is the channel code the SDK server uses.
     */
    public enum PayChannel {
        GOOGLE("google", "Google Play"),
        PAYPAL("paypal", "PayPal"),
        MOL("mol", "MOL"),
        CODAPAY("codapay", "Codapay"),
        BLUEPAY("bluepay", "BluePay"),
        BLUEPAY_OFFLINE("bluepay_offline", "BluePay Offline"),
        MYCARD("mycard", "MyCard"),
        XSOLLA("xsolla", "Xsolla"),
        CATAPPULT("catappult", "Catappult"),
        PAYERMAXH5("payermaxh5", "PayerMax"),
        PAGSMILE("pagsmile", "Pagsmile"),
        IGAMEBUY("igamebuy", "iGameBuy"),
        UNIPIN("unipin", "UniPin");

        private final String value;
        private final String label;

        PayChannel(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }
    }
}
