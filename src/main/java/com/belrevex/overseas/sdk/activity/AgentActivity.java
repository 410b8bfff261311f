package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.util.BelrevexToast;

/**
 * Pays the current order with a cash card of the "payChannel" extra: registers the order and opens
 * the channel's purchase page. Answers the pay screen's request 1000 with 1001 when paid and 1002
 * when the purchase page closed or the order failed.
 */
public class AgentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        PayChannelModel.PayChannel payChannel = (PayChannelModel.PayChannel) getIntent().getSerializableExtra("payChannel");
        HLSdk.getApi().thirdPartyPay(this, OrderInfo.getGoodsInfo(), payChannel.getValue(), ServerPayType.CASHCARD,
                new PayCallback() {
                    @Override
                    public void onSuccess() {
                        setResult(1001);
                        finish();
                    }

                    @Override
                    public void onFail(String msg) {
                        BelrevexToast.show(AgentActivity.this, msg);
                        setResult(1002);
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The purchase page of thirdPartyPay.
        if (requestCode == 1000) {
            setResult(resultCode == 1001 ? 1001 : 1002);
            finish();
        }
    }
}
