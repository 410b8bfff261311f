/*
 * Reads and parses the bundled config asset into a BuildPackageInfo on first use and caches it in
 * a static field. It also copies the config's gameId and snid into ChannelInfo's static BI fields.
 * The synchronized getter means only one caller loads it, and later calls return the cached object
 * without touching the context.
 */
package com.belrevex.open.fastaccess.channel.application;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInfo;
import com.belrevex.open.fastaccess.channel.util.Strings;

/**
 * Loads the shipped config asset once.
 */
public class OldProcessApplicationImpl {

    private static final String CONFIG_ASSET = "fastaccess_config.json";
    private static BuildPackageInfo buildPackageInfo;

    /**
     * Never null: an unreadable config throws IllegalStateException.
     */
    public static synchronized BuildPackageInfo getBuildPackageInfo(Context context) {
        // A failed load leaves the cache null, so the next call tries again.
        if (buildPackageInfo == null) {
            try {
                String text = Strings.readUtf8(context.getAssets().open(CONFIG_ASSET));
                // SupportNonPublicField lets fastjson fill private fields that have no setters,
                // such as those of ChannelInfo.
                BuildPackageInfo info = JSON.parseObject(text, BuildPackageInfo.class, Feature.SupportNonPublicField);
                ChannelInfo.BI_GAME_ID = info.getGameId();
                ChannelInfo.BI_SNID = info.getSnid();
                // The info is cached only after the BI fields are set, so a failure above leaves
                // nothing cached.
                buildPackageInfo = info;
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/" + CONFIG_ASSET, e);
            }
        }
        return buildPackageInfo;
    }
}
