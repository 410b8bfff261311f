/*
 * Turns the channel codes the SDK server supports into pay-screen entries. setSupporterWallet and
 * setSupporterCodePay set two static lists. Each call to getWalletChannel or getCashCardChannel
 * matches those lists against PayChannel and builds new models that carry the channel's label and
 * icon. The lists are shared by the whole process, so they must be set before the getters are
 * asked; otherwise the getters return empty lists. Selection lives on each model, and toChannels
 * only marks the first one.
 */
package com.belrevex.overseas.sdk.model;

import com.belrevex.overseas.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One payment channel on the pay screen, built from the channel codes the SDK server supports.
 */
public class PayChannelModel {
    /**
     * Start empty, so the getters give an empty list rather than failing before the server lists
     * arrive.
     */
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
        // A null list becomes an empty one; any other list is kept as given, so later changes to
        // it show up in the next getter call.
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
        // Codes keep their server order and are compared ignoring case, so "PayPal" matches
        // PAYPAL, and a code listed twice gives two entries; for codes ["xsolla", "x", "google"]
        // the result is XSOLLA then GOOGLE.
        for (String code : codes) {
            for (PayChannel payChannel : PayChannel.values()) {
                if (payChannel.value.equalsIgnoreCase(code)) {
                    PayChannelModel model = new PayChannelModel();
                    model.payChannel = payChannel;
                    model.name = payChannel.label;
                    model.rID = payChannel.icon;
                    channels.add(model);
                    break;
                }
            }
        }
        // An empty result has no selected entry, so callers must not assume one exists.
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
        GOOGLE("google", "Google Play", R.drawable.hl_pay_google),
        PAYPAL("paypal", "PayPal", R.drawable.hl_pay_paypal),
        MOL("mol", "MOL", R.drawable.hl_pay_mol),
        CODAPAY("codapay", "Codapay", R.drawable.hl_pay_codapay),
        BLUEPAY("bluepay", "BluePay", R.drawable.hl_pay_bluepay),
        BLUEPAY_OFFLINE("bluepay_offline", "BluePay Offline", R.drawable.hl_pay_bluepay_offline),
        MYCARD("mycard", "MyCard", R.drawable.hl_pay_mycard),
        XSOLLA("xsolla", "Xsolla", R.drawable.hl_pay_xsolla),
        CATAPPULT("catappult", "Catappult", R.drawable.hl_pay_catappult),
        PAYERMAXH5("payermaxh5", "PayerMax", R.drawable.hl_pay_payermaxh5),
        PAGSMILE("pagsmile", "Pagsmile", R.drawable.hl_pay_pagsmile),
        IGAMEBUY("igamebuy", "iGameBuy", R.drawable.hl_pay_igamebuy),
        UNIPIN("unipin", "UniPin", R.drawable.hl_pay_unipin);

        private final String value;
        private final String label;
        private final int icon;

        PayChannel(String value, String label, int icon) {
            this.value = value;
            this.label = label;
            this.icon = icon;
        }

        public String getValue() {
            return value;
        }
    }
}
