/*
 * Drives FastSdk.facebookShare for images, a link and a video, and then a video with empty data,
 * after startApp and bridge init. Each successful share starts a chooser from the game activity.
 * shared takes that started intent and unwraps the share inside EXTRA_INTENT. The callback
 * collects results in order, so the final string shows three successes and the error for the empty
 * data.
 */
package com.mirero.mrsg.gg.tx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belrevex.access.open.fastaccess.channel.FastSdk;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.pojo.FaceBookShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Facebook share: FastSdk.facebookShare -> channel -> HLSdk -> the system share aimed at Facebook. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {

    @Test
    public void sharesImagesALinkAndAVideoOrReportsMissingData() throws Exception {
        MainActicity game = TestSupport.startApp();
        new BelreVexUtils("GameRoot", "onSdk", 1);
        TestSupport.awaitUnity(0);
        File picture = new File(game.getFilesDir(), "picture.png");
        File clip = new File(game.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG gives the image share a real file to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        List<String> results = new ArrayList<>();
        FacebookShareCallback callback = new FacebookShareCallback() {
            public void onSuccess(String msg) { results.add(msg); }
            public void onCancel() { results.add("cancel"); }
            public void onError(String msg) { results.add(msg); }
        };

        FaceBookShareData pictures = new FaceBookShareData();
        // The same path is given twice, and both must be sent as two streams.
        pictures.setBitMap(Arrays.asList(picture.getPath(), picture.getPath()));
        FastSdk.facebookShare(FacebookShareType.IMAGE, pictures, callback);
        assertEquals(2, shared(game).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        FastSdk.facebookShare(FacebookShareType.LINK, "https://example.com/invite", callback);
        assertEquals("https://example.com/invite", shared(game).getStringExtra(Intent.EXTRA_TEXT));
        FastSdk.facebookShare(FacebookShareType.VIDEO, clip.getPath(), callback);
        Uri video = shared(game).getParcelableExtra(Intent.EXTRA_STREAM);
        // The video goes as a content Uri whose authority is the package name plus .file.global.
        assertEquals(game.getPackageName() + ".file.global", video.getAuthority());
        // Empty FaceBookShareData must be answered through onError with "data err".
        FastSdk.facebookShare(FacebookShareType.VIDEO, new FaceBookShareData(), callback);
        // Three successes and one error in call order, with no cancel.
        assertEquals("[shared, shared, shared, data err]", results.toString());
    }

    /** The share the game activity handed to the system (the chooser's intent). */
    private static Intent shared(MainActicity game) {
        // getNextStartedActivity takes the next started intent from Robolectric's record, so each
        // call reads the following share.
        Intent started = shadowOf(game).getNextStartedActivity();
        return started.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
