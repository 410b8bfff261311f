/*
 * Exercises BelrevexHttpMethods against the SDK endpoint of StandInServer. setUp starts the
 * server, fills BuildPackageInfo with the URL, product, channel id and channel, then calls
 * init(true) before it takes the instance. Each test sends its requests through answer. answer
 * hands an Answer listener to the call, waits until onNext or onError has fired, and checks that
 * the callback ran on the main looper.
 */
package com.belrevex.overseas.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.belrevex.overseas.sdk.model.BuildPackageInfo;
import com.belrevex.overseas.sdk.model.OrderInfo;
import com.belrevex.overseas.sdk.model.User;
import com.belrevex.overseas.sdk.service.base.ObserverOnNextAndErrorListener;
import com.mirero.mrsg.gg.tx.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import standin.server.SdkApi;
import standin.server.StandInServer;

/** The SDK server rules the login and pay jobs rest on, through the HTTP layer and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BelrevexHttpMethodsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A new name for each test instance, from System.nanoTime, so registrations do not clash with
     * accounts the server already holds.
     */
    private final String name = "ann" + System.nanoTime();
    private SdkApi server;
    private BelrevexHttpMethodsInterface api;

    @Before
    public void setUp() throws Exception {
        // start() returns the server; its sdk part exposes the codes and orders that the tests
        // read back.
        server = StandInServer.start().sdk;
        BuildPackageInfo info = BuildPackageInfo.getInstance();
        info.setAccessOpenApiUrl("http://127.0.0.1:18765/sdk");
        info.setProductId(2001);
        info.setChannelId(101);
        info.setChannel("BELREVEX_GLOBAL");
        BelrevexHttpMethods.init(true);
        api = BelrevexHttpMethods.getInstance();
    }

    @Test
    public void guestRegisterAndLogin() throws Exception {
        // A guest login with empty params must give a logged-in user.
        Answer<User> guest = answer(l -> api.trialLogin(context, new HashMap<>(), l));
        assertTrue(guest.value.isLoginedUser());

        Answer<User> registered = answer(l -> api.registerByAccount(context, name, "secret1", l));
        Answer<User> login = answer(l -> api.login(context, name, "secret1", l));
        // Register and login for the same name must give the same uid.
        assertEquals(registered.value.getUid(), login.value.getUid());
        Answer<User> wrong = answer(l -> api.login(context, name, "wrong", l));
        // A wrong password comes through onError with WRONG_PASSWORD, leaving value unset.
        assertEquals(SdkApi.WRONG_PASSWORD, wrong.error.getCode());
    }

    @Test
    public void registerByCodeNeedsTheSentCode() throws Exception {
        String email = name + "@mail.test";
        Answer<Map<String, Object>> sent = answer(l -> api.getRegistVerifyCode(context, email, l));
        // The JSON number arrives as a Double, so success is compared as 0.0.
        assertEquals(0.0, sent.value.get("code"));

        Answer<User> wrong = answer(l -> api.registerByCode(context, email, "abcdef", "secret1", l));
        assertEquals(SdkApi.WRONG_CODE, wrong.error.getCode());
        // server.codes maps each email to the code sent to it, so the right code is read back from
        // the server.
        Answer<User> right = answer(l -> api.registerByCode(context, email, server.codes.get(email), "secret1", l));
        assertEquals(email, right.value.getEmail());
    }

    @Test
    public void orderRegisterThenGoogleConfirm() throws Exception {
        OrderInfo order = OrderInfo.getInstance();
        order.setItemId("com.mirero.gem300");
        order.setItemAmount(499);
        order.setCurrencyCode("USD");
        // The order comes from the OrderInfo singleton, and its answer map carries the orderId.
        Answer<Map<String, String>> registered = answer(l -> api.payOrderRegist(context, order, l));
        String orderId = registered.value.get("orderId");

        // The purchase JSON is URL-encoded before it goes to googleSurePay.
        String purchase = URLEncoder.encode("{\"productId\":\"com.mirero.gem300\"}", "UTF-8");
        Answer<String> confirmed = answer(l -> api.googleSurePay(context, "google", orderId, purchase, "sig", l));
        assertNull(confirmed.error);
        // Confirmation marks the stored order paid. An id the server never registered fails with
        // UNKNOWN_ORDER.
        assertEquals("paid", server.orders.get(orderId).get("status"));
        Answer<String> unknown = answer(l -> api.googleSurePay(context, "google", "no-such-order", purchase, "sig", l));
        assertEquals(SdkApi.UNKNOWN_ORDER, unknown.error.getCode());
    }

    /** Sends one request and waits for its answer, which must come on the main thread. */
    private static <T> Answer<T> answer(Request<T> request) throws Exception {
        Answer<T> answer = new Answer<>();
        request.send(answer);
        TestSupport.await(() -> answer.done);
        // Checking done again also catches an await that gave up without an answer. onMain catches
        // a callback that ran off the main thread.
        assertTrue("no answer on the main thread", answer.done && answer.onMain);
        return answer;
    }

    private interface Request<T> {
        void send(ObserverOnNextAndErrorListener<T> listener) throws Exception;
    }

    /**
     * Records whichever callback fires. Each test expects exactly one of value and error to be
     * set.
     */
    private static class Answer<T> implements ObserverOnNextAndErrorListener<T> {
        T value;
        BelrevexException error;
        boolean done;
        boolean onMain;

        @Override
        public void onNext(T t) {
            value = t;
            finish();
        }

        @Override
        public void onError(BelrevexException exception) {
            error = exception;
            finish();
        }

        private void finish() {
            // Read inside the callback, so it shows the thread the HTTP layer delivered on.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }
}
