// Stand-in for OpenUDID.OpenUDID_manager (the OpenUDID library): a random device id kept in preferences.
package OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {

    private static volatile String openUDID;

    /** Loads the kept id (preferences file "openudid_prefs", key "openudid"), minting it on first run. */
    public static synchronized void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        String id = prefs.getString("openudid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("openudid", id).commit();
        }
        openUDID = id;
    }

    public static boolean isInitialized() {
        return openUDID != null;
    }

    /** The id, or null before sync has run. */
    public static String getOpenUDID() {
        return openUDID;
    }
}
