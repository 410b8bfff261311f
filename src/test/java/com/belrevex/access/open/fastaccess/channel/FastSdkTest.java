package com.belrevex.access.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.mirero.mrsg.gg.tx.BelreVexUtils;
import com.mirero.mrsg.gg.tx.MainActicity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.server.StandInServer;

import static com.mirero.mrsg.gg.tx.TestSupport.awaitUnity;
import static com.mirero.mrsg.gg.tx.TestSupport.startApp;

/**
 * The Unity bridge through FastSdk and the channel base class against the stand-in access server,
 * with the shipped config (its channel class swapped for {@link TestChannel}).
 */
@RunWith(RobolectricTestRunner.class)
public class FastSdkTest {
    private BelreVexUtils bridge;
    private String configuredChannel;

    @Before
    public void init() throws Exception {
        MainActicity activity = startApp();
        configuredChannel = swapChannel(activity, TestChannel.class.getName());
        bridge = new BelreVexUtils("GameRoot", "onSdk", 1);
    }

    @After
    public void restore() throws Exception {
        swapChannel(UnityPlayer.currentActivity, configuredChannel);
    }

    private static String swapChannel(android.content.Context context, String name) throws Exception {
        BuildPackageInfo info = OldProcessApplicationImpl.getBuildPackageInfo(context);
        Field field = BuildPackageInfo.class.getDeclaredField("channelImpl");
        field.setAccessible(true);
        String old = (String) field.get(info);
        field.set(info, name);
        return old;
    }

    @Test
    public void loginValidatesTheSessionOnTheAccessServer() throws Exception {
        awaitUnity(0);
        JSONObject user = StandInServer.start().issueSession("BELREVEX_GLOBAL", "g-1", "Ann");
        TestChannel.session = new String[]{user.get("uid").toString(), user.getString("accessToken")};
        bridge.BelrevexLogin();
        JSONObject login = awaitUnity(1);
        assertEquals(1, login.getInt("status"));
        assertEquals(user.getLong("uid"), login.getJSONObject("res").getLong("uid"));
        assertEquals(user.getString("accessToken"), login.getJSONObject("res").getString("accessToken"));

        UnityPlayer.MESSAGES.clear();
        TestChannel.session = new String[]{user.get("uid").toString(), "forged"};
        bridge.BelrevexLogin();
        JSONObject refused = awaitUnity(1);
        assertEquals(2, refused.getInt("status"));
        assertTrue(refused.getJSONObject("res").getString("msg").contains("invalid session"));

        bridge.BelrevexLogout();
        assertEquals(1, awaitUnity(2).getInt("status"));
    }
}
