/*
 * Runs goods and payment end to end. Bridge calls go through FastSdk's channel into the SDK pay
 * screens, StandInServer records the orders, and BillingClient.testPaid switches the store between
 * a cancelled purchase and a paid one. shopOpen stops the server, starts the app, inits, logs in a
 * guest and queries goods. payScreen opens PayActivity for the PAY order with a chosen payType,
 * and tapPay presses pay. unpaid resets testPaid after every test.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.belrevex.overseas.sdk.activity.BaseContentActivity;
import com.belrevex.overseas.sdk.activity.PayActivity;
import com.belrevex.overseas.sdk.activity.WebViewPurchaseActitivy;
import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.callback.PayProduct;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Goods and pay, from the Unity bridge through the channel, the SDK screens and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GoodsAndPayTest {
    /**
     * A format string: %s becomes payType. The tests read Amount 499 and CallbackInfo role-7 back
     * from the stored order.
     */
    static final String PAY = "{\"ItemId\":\"com.mirero.gem300\",\"ItemName\":\"300 Gems\",\"Amount\":499,\"Count\":1,"
            + "\"CallbackInfo\":\"role-7\",\"isSupportThirdPayment\":\"true\",\"payType\":\"%s\",\"currency\":\"USD\","
            + "\"callBackUrl\":\"http://127.0.0.1/cb\"}";

    @After
    public void unpaid() {
        BillingClient.testPaid = false;
    }

    /** A fresh app and server, initialised, with a guest logged in and the goods queried (which prices the store's products). */
    static BelreVexUtils shopOpen() throws Exception {
        StandInServer.stop();
        TestSupport.startApp();
        BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        bridge.BelrevexLogin();
        TestSupport.await(() -> TestSupport.host.foreground() instanceof BaseContentActivity);
        TestSupport.host.view("hl_trialLogin").performClick();
        TestSupport.awaitUnity(1);
        bridge.BelrevexGetProductInfo();
        // Code 3 is the goods answer.
        TestSupport.awaitUnity(3);
        return bridge;
    }

    static PayActivity payScreen(BelreVexUtils bridge, String payType) throws Exception {
        bridge.PayFunc(String.format(PAY, payType));
        TestSupport.await(() -> TestSupport.host.foreground() instanceof PayActivity);
        return (PayActivity) TestSupport.host.foreground();
    }

    /** The pay screen ignores a tap within 2 s of the last one. */
    static void tapPay() throws Exception {
        // Waiting the full 2 s keeps this tap from being ignored as too close to an earlier one.
        Thread.sleep(2000);
        TestSupport.host.view("hl_btn_doPay").performClick();
    }

    static List<String> failedOrders(Activity activity) throws Exception {
        // Failed orders are kept as a serialized List<String> in this file in the external files
        // dir.
        File file = new File(activity.getExternalFilesDir(""), "order_file_" + activity.getPackageName() + ".dll");
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return new ArrayList<>((List<String>) in.readObject());
        }
    }

    @Test
    public void goodsQueryAnswersTheServerItemsWithStorePrices() throws Exception {
        TestSupport.startApp();
        // The server goes down after startApp, so the bridge's goods query must send nothing to
        // Unity within the settle time.
        StandInServer.stop();
        try {
            BelreVexUtils bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
            TestSupport.awaitUnity(0);
            bridge.BelrevexGetProductInfo();
            TestSupport.host.settle(1000);
            assertTrue("with the server down the game hears nothing", TestSupport.unity(3).isEmpty());
            // FastSdk keeps its channel in a private static field. It is read by reflection so
            // getProductInfo can be called with the test's own callback.
            Field channel = FastSdk.class.getDeclaredField("channel");
            channel.setAccessible(true);
            List<String> failures = new ArrayList<>();
            ((AbstractChannelInterfaceImpl) channel.get(null)).getProductInfo(null, new ProductCallback() {
                @Override
                public void onProductInfo(List<PayProduct> productInfo) {
                    fail("no products without the server");
                }

                @Override
                public void onFail(String msg) {
                    failures.add(msg);
                }
            });
            TestSupport.await(() -> !failures.isEmpty());
            // Exactly one failure must reach onFail, and onProductInfo must never run.
            assertEquals("the channel's product callback hears the failure", 1, failures.size());
        } finally {
            StandInServer.start();
        }

        // With the server back, shopOpen does the full setup and its goods answer is checked.
        shopOpen();
        JSONObject goods = TestSupport.unity(3).get(0);
        assertEquals(1, goods.getInt("status"));
        JSONArray list = goods.getJSONObject("res").getJSONArray("param");
        assertEquals(3, list.length());
        // Index 1 is gem300. The price is the server amount 499, while priceLocal and priceTag
        // carry the store's currency and $4.99.
        JSONObject gem300 = list.getJSONObject(1);
        assertEquals("com.mirero.gem300", gem300.getString("itemId"));
        assertEquals("499", gem300.getString("price"));
        assertEquals("USD", gem300.getString("priceLocal"));
        assertEquals("$4.99", gem300.getString("priceTag"));
    }

    @Test
    public void googlePlayPayEndsUnpaidThenPaidAndConfirmedByTheServer() throws Exception {
        BelreVexUtils bridge = shopOpen();
        StandInServer server = StandInServer.start();
        try {
            // Without PAY's other keys the call throws before any order is registered.
            bridge.PayFunc("{\"ItemId\":\"com.mirero.gem300\",\"Amount\":499}");
            fail("a missing key throws");
        } catch (RuntimeException expected) {
            assertTrue(server.orders.isEmpty());
        }
        // Amount 0 is refused by the access server, answered with status 2 under code 4.
        bridge.PayFunc(String.format(PAY, "1").replace("499", "0"));
        assertEquals("the access server refuses the order", 2, TestSupport.awaitUnity(4).getInt("status"));

        PayActivity pay = payScreen(bridge, "1");
        // The access order keeps CallbackInfo as gameCallbackInfo and 499 as amount, and the
        // screen shows it as USD4.99.
        Map<String, String> saved = server.orders.values().iterator().next();
        assertEquals("role-7", saved.get("gameCallbackInfo"));
        assertEquals("499", saved.get("amount"));
        assertEquals("USD4.99", ((TextView) TestSupport.host.view("hl_tv_amount")).getText().toString());
        // testPaid is false, so the purchase ends USER_CANCELED with status 2. The SDK order stays
        // registered, with extInfo equal to the access order's callbackInfo.
        tapPay();
        JSONObject unpaid = TestSupport.awaitUnity(4, 2);
        assertEquals(2, unpaid.getInt("status"));
        assertTrue(unpaid.getJSONObject("res").getString("msg").endsWith("USER_CANCELED"));
        Map<String, String> order = server.sdk.orders.values().iterator().next();
        assertEquals("registered", order.get("status"));
        assertEquals(saved.get("callbackInfo"), order.get("extInfo"));

        BillingClient.testPaid = true;
        // The second tap makes a second SDK order, which is confirmed paid. The screen finishes
        // and the failed-order file stays empty.
        tapPay();
        JSONObject paid = TestSupport.awaitUnity(4, 3);
        assertEquals(1, paid.getInt("status"));
        assertEquals(2, server.sdk.orders.size());
        assertTrue(server.sdk.orders.values().stream().anyMatch(o -> "paid".equals(o.get("status"))));
        assertTrue(pay.isFinishing());
        assertTrue(failedOrders(pay).isEmpty());

        payScreen(bridge, "1");
        // A second pay screen registers a second access order. The parts of the two ids from '_'
        // on must differ.
        assertEquals("each order id ends in its own random number", 2,
                server.orders.keySet().stream().map(id -> id.substring(id.indexOf('_'))).distinct().count());
    }

    @Test
    public void thirdPartyPayOpensTheServerPurchasePage() throws Exception {
        PayActivity pay = payScreen(shopOpen(), "1");
        RecyclerView types = (RecyclerView) TestSupport.host.view("hl_rv_payTypes");
        for (int i = 0; i < types.getChildCount(); i++) {
            // Every payment-type row must show an icon before row 1 is chosen.
            assertNotNull("row " + i + " shows an icon", ((ImageView) types.getChildAt(i).findViewById(R.id.hl_iv_pay_icon)).getDrawable());
        }
        types.getChildAt(1).performClick();
        tapPay();
        TestSupport.await(() -> TestSupport.host.foreground() instanceof WebViewPurchaseActitivy);

        Map.Entry<String, Map<String, String>> order = StandInServer.start().sdk.orders.entrySet().iterator().next();
        // Row 1 records channel paypal and payType wallet on the SDK order.
        assertEquals("paypal", order.getValue().get("channel"));
        assertEquals("wallet", order.getValue().get("payType"));
        String url = TestSupport.host.foreground().getIntent().getStringExtra("purchaseUrl");
        // The purchase page is opened with the server page URL for that order id.
        assertTrue(url.endsWith("/sdk/pay/page?orderId=" + order.getKey()));

        TestSupport.host.foreground().onBackPressed();
        TestSupport.await(pay::isDestroyed);
        // Going back closes the page, and the pay screen then finishes with result code 1001.
        assertEquals("the page's request 1000 closes the pay screen", 1001, shadowOf(pay).getResultCode());
    }
}
