/*
 * Checks the rules that goods and pay rest on, through GooglePayImp, PayActivity and the
 * failed-order file. The first test asks for three products and checks their prices and the order
 * amount. The second test removes an order from the StandInServer so that its confirmation fails,
 * then lets the next pay resend it. The third test opens the pay screen for each pay type and
 * reads the listed methods, the goods panel and the item id. BillingClient.testPaid is a static
 * flag, so the @After method resets it.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.belrevex.overseas.sdk.activity.PayActivity;
import com.belrevex.overseas.sdk.api.PayCallback;
import com.belrevex.overseas.sdk.api.ProductCallback;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.PayProduct;
import com.belrevex.overseas.sdk.module.googlepay.GooglePayImp;
import com.belrevex.overseas.sdk.pay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.SdkApi;
import standin.server.StandInServer;

/** The rules goods and pay rest on: prices from micros, the failed-order file, pay type to pay screen. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @After
    public void unpaid() {
        // The flag is static and outlives the test that set it, so each test starts from false.
        BillingClient.testPaid = false;
    }

    @Test
    public void storePricesAndOrderAmountsAreHundredthsOfTheMicros() throws Exception {
        TestSupport.startApp();
        new BelreVexUtils("GameRoot", "onSdk", 1);
        // Init callback code 0 must arrive before billing calls, so the bridge exists and the wait
        // comes first.
        TestSupport.awaitUnity(0);
        Activity activity = TestSupport.host.foreground();
        GooglePayImp google = new GooglePayImp(activity);
        List<String> prices = new ArrayList<>();
        // Each product is turned into "price currency tag"; an onFail from the library fails the
        // test.
        google.getProductInfo(activity, Arrays.asList("com.mirero.gem60", "com.mirero.gem300", "com.mirero.gem980"), new ProductCallback() {
            @Override
            public void onProductInfo(List<PayProduct> products) {
                for (PayProduct p : products) prices.add(p.getPrice() + " " + p.getPriceLocal() + " " + p.getPriceTag());
            }

            @Override
            public void onFail(String msg) {
                fail(msg);
            }
        });
        // Products arrive asynchronously, so the test waits until the callback has filled the
        // list.
        TestSupport.await(() -> !prices.isEmpty());
        // Prices are in hundredths of the currency unit: $0.99 gives 99, $14.99 gives 1499, in the
        // order the ids were asked for.
        assertEquals(Arrays.asList("99 USD $0.99", "499 USD $4.99", "1499 USD $14.99"), prices);

        // The callbacks are empty; only OrderInfo is read, right after process returns.
        google.process(activity, "com.mirero.gem980", "order-1", new PayCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail(String msg) {
            }
        });
        // The order takes gem980's price of 1499 and its USD currency.
        assertEquals(1499, OrderInfo.getInstance().getItemAmount());
        assertEquals("USD", OrderInfo.getInstance().getCurrencyCode());
    }

    @Test
    public void aFailedConfirmationStaysInTheOrderFileAndTheNextPayResendsIt() throws Exception {
        PayActivity pay = GoodsAndPayTest.payScreen(GoodsAndPayTest.shopOpen(), "1");
        SdkApi sdk = StandInServer.start().sdk;
        // The billing client now reports the purchase as paid, so the pay goes on to confirmation.
        BillingClient.testPaid = true;
        GoodsAndPayTest.tapPay();
        // The order is registered; it leaves the server before the app hears back, so its confirmation fails.
        for (int i = 0; i < 250 && sdk.orders.isEmpty(); i++) Thread.sleep(20);
        String orderId = sdk.orders.keySet().iterator().next();
        // Removing the order from the server map makes its confirmation fail; the map is kept so
        // it can be put back later.
        Map<String, String> order = sdk.orders.remove(orderId);
        // Callback code 4 with status 2 reports the failed pay to the game.
        assertEquals(2, TestSupport.awaitUnity(4).getInt("status"));
        List<String> kept = GoodsAndPayTest.failedOrders(pay);
        assertEquals(1, kept.size());
        // Each kept entry is the order id, then "||", then a JSON object.
        assertTrue(kept.get(0).startsWith(orderId + "||{"));

        // With the order back on the server, the resend from the next pay can succeed.
        sdk.orders.put(orderId, order);
        GoodsAndPayTest.tapPay();
        // The next pay reports status 1, and the kept order is marked paid on the server and
        // removed from the file.
        assertEquals(1, TestSupport.awaitUnity(4, 2).getInt("status"));
        assertEquals("paid", order.get("status"));
        assertTrue(GoodsAndPayTest.failedOrders(pay).isEmpty());
    }

    @Test
    public void payTypeTwoPicksTheCashCardScreenAndAnyOtherTheWallet() throws Exception {
        BelreVexUtils bridge = GoodsAndPayTest.shopOpen();
        // Each case gives the pay type, the screen model expected, and the pay methods in list
        // order.
        String[][] cases = {
                {"1", PayActivity.PAYACTIVITY_MODEL_WALLET, "[Google Play, PayPal, Xsolla]"},
                {"0", PayActivity.PAYACTIVITY_MODEL_WALLET, "[Google Play, PayPal, Xsolla]"},
                {"2", PayActivity.PAYACTIVITY_MODEL_CASHCARD, "[MOL, Codapay, MyCard, UniPin]"},
        };
        for (String[] c : cases) {
            PayActivity pay = GoodsAndPayTest.payScreen(bridge, c[0]);
            assertEquals(c[1], pay.getIntent().getStringExtra("payActivityModel"));
            ViewGroup types = pay.findViewById(R.id.hl_rv_payTypes);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < types.getChildCount(); i++) {
                names.add(((TextView) types.getChildAt(i).findViewById(R.id.hl_tv_pay_desc)).getText().toString());
            }
            assertEquals(c[2], names.toString());
            boolean wallet = c[1].equals(PayActivity.PAYACTIVITY_MODEL_WALLET);
            // The goods panel shows, and the item id is set, only on the wallet screen.
            assertEquals(wallet ? View.VISIBLE : View.GONE, pay.findViewById(R.id.hl_pay_include_goods_msg).getVisibility());
            assertEquals(wallet ? "com.mirero.gem300" : null, OrderInfo.getInstance().getItemId());

            // Back closes the pay screen, and the wait lets it be destroyed before the next case
            // opens a new one.
            pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestSupport.await(pay::isDestroyed);
        }
        // A pay screen started with no extras falls back to the cash-card layout.
        PayActivity bare = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("no extras: the cash-card screen", View.GONE, bare.findViewById(R.id.hl_pay_include_goods_msg).getVisibility());
    }
}
