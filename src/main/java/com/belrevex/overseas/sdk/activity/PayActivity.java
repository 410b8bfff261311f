/*
 * Shows the payment channels for the current order and starts a payment through the one the user
 * picks. onCreate reads the mode (wallet or cash card) from the launch extras. It restores the
 * channel list that onSaveInstanceState saved as JSON, or builds it with initDatas, which asks the
 * server for supported channels when the local list comes back empty. Tapping a channel only
 * records it in onPayTypeClick. The pay button in onClick then routes it to Google billing,
 * HLSdk's thirdPartyPay or AgentActivity, depending on channel and mode. Results leave through the
 * static payCallback, setResult(1001) and onActivityResult.
 */
package com.belrevex.overseas.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrevex.overseas.sdk.HLSdk;
import com.belrevex.overseas.sdk.adapter.SdkPayTypesAdapter;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayChannelModel;
import com.belrevex.overseas.sdk.model.ServerPayType;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.pay.R;
import com.belrevex.overseas.sdk.service.BelrevexException;
import com.belrevex.overseas.sdk.service.BelrevexHttpMethods;
import com.belrevex.overseas.sdk.service.base.MyProgressDialog;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.belrevex.overseas.sdk.util.BelrevexToast;
import com.belrevex.overseas.sdk.util.LogUtil;
import com.belrevex.overseas.sdk.util.T;
import com.belrevex.overseas.sdk.util.Util;
import com.belrevex.overseas.sdk.view.MaxHeightView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PayActivity extends Activity implements View.OnClickListener, SdkPayTypesAdapter.OnPayTypeClickListener {
    /**
     * Static so the instance created in onClick is still reachable from onResume, which queries
     * purchases with it; onDestroy sets it back to null.
     */
    public static GooglePayImp googlePay;
    /**
     * Mode values carried in the "payActivityModel" extra; every mode check compares against these
     * two strings with equals.
     */
    public static String PAYACTIVITY_MODEL_WALLET = "PAYACTIVITY_MODEL_WALLET";
    public static String PAYACTIVITY_MODEL_CASHCARD = "PAYACTIVITY_MODEL_CASHCARD";
    //最近一次点击Button的时间
    private Long lastClickMills = 0L;
    private static String TAG = "PayActivity";
    /**
     * The same list instance is handed to the adapter in onCreate, so it is only ever changed in
     * place (clear/addAll) and then followed by notifyDataSetChanged.
     */
    private List<PayChannelModel> allChannel = new ArrayList<>();
    private SdkPayTypesAdapter adapter;
    /**
     * Static listener set from outside; every path that reports a result checks it for null first
     * and only logs when it is missing.
     */
    public static PayCallback payCallback;
    /**
     * Picks the grid column count (2 landscape, 1 portrait) and the list height ratios in
     * initViews.
     */
    boolean landscape;
    private MaxHeightView mhv_rv;
    private LinearLayout hl_pay_include_goods_msg;
    private String payActivityModel;
    private MyProgressDialog loaingDialog;
    /*选中后的Channel*/
    private PayChannelModel channelModel;
    private RecyclerView recyclerView;
    private TextView tvAmount, tvItemName;
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        try {
            landscape = Util.isScreenOriatationLandscape(this);
            // A missing key means cash-card mode. Any exception here, including missing extras,
            // falls back to the landscape layout and cash-card mode.
            payActivityModel = bundle.getString("payActivityModel", PAYACTIVITY_MODEL_CASHCARD);
        } catch (Exception e) {
            landscape = true;
            payActivityModel = PAYACTIVITY_MODEL_CASHCARD;
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // initViews must run after setContentView, because it looks up views, and after
        // payActivityModel is set, because it branches on the mode.
        setContentView(R.layout.hl_pay_main);
        Util.setStatusBarColor(this, getResources().getColor(R.color.hl_pay_base_color));
        initViews();
        // The saved list is reused only when the state bundle holds a "data" string; a Gson
        // failure is logged and leaves the list empty, so the check below rebuilds it.
        if (savedInstanceState == null || savedInstanceState.getString("data") == null) {

        } else {
            allChannel.clear();
            try {
                String json = savedInstanceState.getString("data");
                if (!TextUtils.isEmpty(json)) {
                    allChannel.addAll((Collection<PayChannelModel>) gson.fromJson(json, new TypeToken<ArrayList<PayChannelModel>>() {
                    }.getType()));
                }
            } catch (Exception e) {
                LogUtil.print("页面数据解析失败:exception:" + e.getMessage());
            }
            LogUtil.print("透传数据");
        }
        // Reached on a first launch, and also after a restore whose JSON was empty or unreadable.
        if (allChannel.isEmpty()) {
            initDatas();
        }
        /*页面初始化时，对外数据动态显示*/
        tvAmount.setText(OrderInfo.getInstance().getCurrencyCode() + OrderInfo.getInstance().getItemAmount() / 100f);
        tvItemName.setText(OrderInfo.getInstance().getItemName());

        // The same column count goes to both the layout manager and the adapter so they lay out
        // the cells alike.
        int column = landscape ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(this, column));
        adapter = new SdkPayTypesAdapter(this, allChannel, column);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        // The adapter is built after initDatas, and the server callback in initDatas refreshes
        // this adapter when its data arrives.
        adapter.notifyDataSetChanged();
    }

    /**
     * Wallet mode replaces the list with the wallet channels, while cash-card mode appends the
     * cash-card channels. An empty result triggers a server request that stores the supported
     * wallet and code-pay lists in PayChannelModel and then rebuilds the list for the current
     * mode.
     */
    private void initDatas() {
        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
            allChannel.clear();
            allChannel.addAll(PayChannelModel.getWalletChannel());
        } else {
            allChannel.addAll(PayChannelModel.getCashCardChannel());
        }
        if (allChannel == null || allChannel.isEmpty()) {
            BelrevexHttpMethods.getInstance().getThirdPartyPayment(this, new ObserverOnNextAndErrorListener<Map<String, List<String>>>() {
                @Override
                public void onNext(Map<String, List<String>> map) {
                    PayChannelModel.setSupporterWallet(map.get("wallet"));
                    List<String> supporterCodePay = new ArrayList<>();
                    // The "codePay" and "shorttermPay" server lists are merged into one list
                    // before it is stored as the supported code-pay set.
                    supporterCodePay.addAll(map.get("codePay"));
                    supporterCodePay.addAll(map.get("shorttermPay"));
                    PayChannelModel.setSupporterCodePay(supporterCodePay);
                    if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                        allChannel.clear();
                        allChannel.addAll(PayChannelModel.getWalletChannel());
                    } else {
                        allChannel.clear();
                        allChannel.addAll(PayChannelModel.getCashCardChannel());
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(BelrevexException e) {
                    // A failed request only shows the message; the list stays empty, so the user
                    // has nothing to select.
                    T.show(PayActivity.this, e.getMessage(), false);

                }
            });
        }
    }

    private void initViews() {
        TextView tvClose = (TextView) findViewById(R.id.hl_btn_close);
        TextView tvDetail = (TextView) findViewById(R.id.hl_btn_pay_detail);
        TextView tvDoPay = (TextView) findViewById(R.id.hl_btn_doPay);
        // The detail button is hidden but still gets the click listener; its branch in onClick
        // only dismisses the loading dialog.
        tvDetail.setVisibility(View.GONE);
        tvClose.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvDoPay.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.hl_rv_payTypes);
        mhv_rv = (MaxHeightView) findViewById(R.id.mhv_rv);
        tvAmount = (TextView) findViewById(R.id.hl_tv_amount);
        tvItemName = (TextView) findViewById(R.id.hl_tv_itemName);
        hl_pay_include_goods_msg = (LinearLayout) findViewById(R.id.hl_pay_include_goods_msg);
        // Wallet mode shows the goods block and caps the list lower (0.3 landscape, 0.55 portrait)
        // than cash-card mode (0.5, 0.67).
        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
            hl_pay_include_goods_msg.setVisibility(View.VISIBLE);
            if (landscape) {
                mhv_rv.setmMaxRatio(0.3f);
            } else {
                mhv_rv.setmMaxRatio(0.55f);
            }
        } else {
            // Cash-card mode clears the item id on the shared OrderInfo, so later code that reads
            // OrderInfo sees a null item id.
            OrderInfo.getInstance().setItemId(null);
            hl_pay_include_goods_msg.setVisibility(View.GONE);
            if (landscape) {
                mhv_rv.setmMaxRatio(0.5f);

            } else {
                mhv_rv.setmMaxRatio(0.67f);
            }
        }
    }

    /**
     * All three buttons share one 2-second debounce. A tap 1500 ms after the last accepted one
     * returns early without updating lastClickMills, so a tap at 2100 ms is accepted.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickMills < 2000L) {
            return;
        }
        lastClickMills = System.currentTimeMillis();
        // The dialog is shown before the button is identified; branches that end at once (close,
        // detail, no channel) dismiss it again.
        showLoading();
        // Shared result handler for the Google and thirdPartyPay flows. Success sets result 1001
        // and finishes before forwarding. Failure dismisses the loading dialog, finishes only for
        // the exact message "close", and forwards the message in every case.
        PayCallback payResultCallback = new PayCallback() {
            @Override
            public void onSuccess() {
                if (!isFinishing()) {
                    setResult(1001);
                    finish();
                }
                if (payCallback == null) {
                    Log.i(TAG, "支付回调接口为空，请检查回调");
                    return;
                }
                payCallback.onSuccess();
            }

            @Override
            public void onFail(String msg) {
                Log.i(TAG, "msg=" + msg);
                dismissLoading();
                if ("close".equals(msg) && !isFinishing()) {
                    finish();
                }
                if (payCallback == null) {
                    Log.i(TAG, "支付回调接口为空，请检查回调");
                    return;
                }
                payCallback.onFail(msg);
            }
        };
        if (v.getId() == R.id.hl_btn_close) {
            dismissLoading();
            finish();
            if (payCallback == null) {
                Log.i(TAG, "支付回调接口为空，请检查回调");
                return;
            }
            // Closing is reported to the listener as a failure with a fixed message, after the
            // activity is already finishing.
            payCallback.onFail("onKeyDown KEYCODE_CLOSE");
        } else if (v.getId() == R.id.hl_btn_pay_detail) { //详情
            dismissLoading();
        } else if (v.getId() == R.id.hl_btn_doPay) { //付款
            // Without a selection the user gets a toast and the screen stays open.
            if (channelModel == null) {
                dismissLoading();
                BelrevexToast.makeText(this, getString(R.string.hl_pay_center_choose_paychannel), true);
            } else {
                Bundle bundle = new Bundle();
                // The bundle is used only by the AgentActivity launches below, which receive the
                // selected channel under "payChannel".
                bundle.putSerializable("payChannel", channelModel.getPayChannel());
                switch (channelModel.getPayChannel()) {
                    // Tags the order with channel "google" and keeps the new GooglePayImp in the
                    // static field so onResume can query purchases after the billing screen
                    // returns.
                    case GOOGLE:
                        OrderInfo orderInfo = OrderInfo.getInstance();
                        orderInfo.setChannel("google");
                        googlePay = new GooglePayImp(this);
                        googlePay.process(this, orderInfo.getItemId(),
                                OrderInfo.getInstance().getExtInfo(), payResultCallback);
                        break;
                    // Like most cases below, PayPal acts only in wallet mode, calling
                    // thirdPartyPay with the channel's value and the WALLET server type; in
                    // cash-card mode this case makes no call.
                    case PAYPAL:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        break;
                    // MOL is the only channel that calls thirdPartyPay in both modes; cash-card
                    // mode first clears the item id and uses the CASHCARD server type.
                    case MOL:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                            OrderInfo.getInstance().setItemId(null);
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.CASHCARD, payResultCallback);
                        }
                        break;
                    case CODAPAY:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        // In cash-card mode CodaPay is handled by AgentActivity, started with
                        // request code 1000 so onActivityResult can pick up its result.
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                            Intent intent = new Intent(this, AgentActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1000);
                        }
                        break;
                    case BLUEPAY:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);

                        }
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                            Intent intent = new Intent(this, AgentActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1000);
                        }
                        break;
                    case BLUEPAY_OFFLINE:
                        // The offline BluePay channel uses the VAOTCPAY server type instead of
                        // WALLET.
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.VAOTCPAY, payResultCallback);

                        }
                        break;
                    case MYCARD:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }

                        if (payActivityModel.equals(PAYACTIVITY_MODEL_CASHCARD)) {
                            Intent intent = new Intent(this, AgentActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 1000);
                        }
                        break;
                    case XSOLLA:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        break;
                    case CATAPPULT:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        break;
                    case PAYERMAXH5:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        break;
                    case PAGSMILE:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        break;
                    // IGAMEBUY falls through to the UNIPIN case and is handled identically.
                    case IGAMEBUY:
                    case UNIPIN:
                        if (payActivityModel.equals(PAYACTIVITY_MODEL_WALLET)) {
                            HLSdk.getApi().thirdPartyPay(PayActivity.this, OrderInfo.getGoodsInfo(),
                                    channelModel.getPayChannel().getValue(), ServerPayType.WALLET, payResultCallback);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onPayTypeClick(PayChannelModel channelModel) {
        this.channelModel = channelModel;
    }

    /**
     * 设置物理键
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (payCallback == null) {
                Log.i(TAG, "支付回调接口为空，请检查回调");
                return true;
            }
            payCallback.onFail("onKeyDown KEYCODE_BACK");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1001 || resultCode == 1002) {
                setResult(1001);
                finish();
            }
        }
        dismissLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (googlePay != null) {
            googlePay.queryPurchases(this);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        dismissLoading();
        if (googlePay != null) {
            googlePay = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (allChannel != null && !allChannel.isEmpty()) {
                try {
                    savedInstanceState.putString("data", gson.toJson(allChannel));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates one dialog lazily and reuses it for later taps; touches outside it do not dismiss
     * it.
     */
    private void showLoading() {
        if (loaingDialog == null) {
            loaingDialog = new MyProgressDialog(this);
            loaingDialog.setCanceledOnTouchOutside(false);
        }
        loaingDialog.show();
    }

    /**
     * Does nothing when no dialog exists yet or it is already hidden, so every path can call it
     * without checks.
     */
    private void dismissLoading() {
        if (loaingDialog != null && loaingDialog.isShowing()) {
            loaingDialog.dismiss();
        }
    }
}
