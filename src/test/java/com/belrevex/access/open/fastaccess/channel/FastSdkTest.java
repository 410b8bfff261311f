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
    public void payInfoBecomesAChannelOrderSavedOnTheServer() throws Exception {
        awaitUnity(0);
        bridge.PayFunc("{\"ItemId\":\"com.mirero.gem300\",\"ItemName\":\"300 Gems\",\"Amount\":499,\"Count\":1,"
                + "\"CallbackInfo\":\"role-7\",\"isSupportThirdPayment\":\"true\",\"payType\":\"2\",\"currency\":\"USD\","
                + "\"callBackUrl\":\"http://127.0.0.1/cb\"}");
        JSONObject paid = awaitUnity(4);
        assertEquals(1, paid.getInt("status"));
        String[] answer = paid.getJSONObject("res").getString("param").split(" ");
        assertEquals("2", answer[1]);
        assertEquals("USD", answer[2]);
        assertEquals("499", StandInServer.start().orders.get(answer[0]).get("amount"));

        bridge.PayFunc("{\"ItemId\":\"com.mirero.gem300\",\"ItemName\":\"300 Gems\",\"Amount\":0,\"Count\":1,"
                + "\"CallbackInfo\":\"role-7\",\"isSupportThirdPayment\":\"true\",\"payType\":\"1\",\"currency\":\"USD\","
                + "\"callBackUrl\":\"http://127.0.0.1/cb\"}");
        assertEquals("a refused order fails the pay", 2, awaitUnity(4, 2).getInt("status"));
    }

    @Test
    public void reportsBecomeChannelUserExtDataAndReportData() throws Exception {
        awaitUnity(0);
        String role = "\"money\":\"10\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"5\",\"zone_id\":\"z3\","
                + "\"zone_name\":\"Zone 3\",\"vip_lev\":\"2\",\"commandHall_lev\":\"4\"";
        bridge.SetUserExtData("{" + role + ",\"action\":2}");
        assertEquals("2", TestChannel.userExtData.get("ACTION"));
        assertEquals("z3", TestChannel.userExtData.get("SERVER_ID"));
        assertEquals("command_hall_lev:4", TestChannel.userExtData.get("EXTRA"));

        bridge.PlayerAction("{\"action\":\"open_shop\",\"role_id\":\"r1\",\"role_name\":\"Ann\",\"role_level\":\"5\","
                + "\"belrevex_id\":\"9\",\"zone_id\":\"z3\",\"zone_name\":\"Zone 3\",\"vip_lev\":\"2\",\"money\":\"10\"}");
        assertEquals("custom actions keep their own name", "open_shop", TestChannel.userExtData.get("ACTION"));

        bridge.DungeonFight("{\"stage_entry\":3,\"fight_type\":\"old\",\"hero_entry_list\":\"1,2\",\"hero_ability\":90,"
                + "\"is_auto\":\"1\",\"move_drag_number\":1,\"skill_drag_number\":2,\"skill_drag_cancel_number\":0,"
                + "\"skill_click_number\":4,\"skill_auto_number\":5,\"soilder_drag_number\":6,\"soilder_drag_cancel_number\":0,"
                + "\"soilder_auto_number\":7,\"is_win\":\"win\",\"duration\":60,\"role_id\":\"r1\",\"role_level\":\"5\","
                + "\"create_role_days\":2,\"create_role_time\":1700000000,\"commandHall_lev\":\"4\",\"role_power\":12345678901,"
                + "\"vip_lev\":2,\"zone_id\":\"z3\",\"zone_name\":\"Zone 3\",\"belrevex_id\":\"9\"}");
        assertEquals("dungeon_fight", TestChannel.reportEvent);
        assertEquals("12345678901", TestChannel.reportParams.get("role_power"));
        assertEquals("4", TestChannel.reportParams.get("role_base_level"));

        TestChannel.userExtData = null;
        bridge.SetUserExtData("{" + role + ",\"action\":9}");
        assertEquals("an unknown action sends nothing", null, TestChannel.userExtData);
    }

    @Test
    public void backBeforeInitEndsInTheGamesOwnExit() throws Exception {
        bridge.CheckExitFunc();
        JSONObject custom = awaitUnity(5);
        assertEquals("onCustomExit", custom.getJSONObject("res").getString("ExitType"));
    }
}
