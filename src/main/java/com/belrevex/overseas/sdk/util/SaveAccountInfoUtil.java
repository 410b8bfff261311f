package com.belrevex.overseas.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Exports a newly registered account: its name and password are drawn into a PNG picture saved
 * under Pictures/&lt;package&gt;/ (the app's own pictures folder when public storage cannot be
 * written) and shown in a dialog that closes the activity.
 */
public class SaveAccountInfoUtil {

    public static void alertAndSave(Activity activity, String account, String password) {
        String text = "Account: " + account + "\nPassword: " + password;
        File file = saveAsImage(activity, "account_" + System.currentTimeMillis() + ".png", text);
        showAndFinish(activity, "Account saved", text, file);
    }

    /**
     * Draws the lines of text black on white and writes them as a PNG; null when nothing could be
     * written.
     */
    static File saveAsImage(Activity activity, String fileName, String text) {
        String[] lines = text.split("\n");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(36);
        int lineHeight = 54;
        int padding = 40;
        int width = padding * 2;
        for (String line : lines) {
            width = Math.max(width, (int) paint.measureText(line) + padding * 2);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, padding * 2 + lines.length * lineHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], padding, padding + (i + 1) * lineHeight - 14, paint);
        }
        File[] dirs = {
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), activity.getPackageName()),
                activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        };
        for (File dir : dirs) {
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                continue;
            }
            File file = new File(dir, fileName);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                LogUtil.print("saved " + file);
                return file;
            } catch (Exception e) {
                LogUtil.e("cannot save " + file + ": " + e.getMessage());
            }
        }
        return null;
    }

    /**
     * The dialog names where the picture went; closing it finishes the activity.
     */
    static void showAndFinish(final Activity activity, String title, String text, File file) {
        String where = file == null ? "The picture could not be saved." : "Saved to " + file.getAbsolutePath();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text + "\n\n" + where)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        activity.finish();
                    }
                })
                .create();
        dialog.show();
        Util.setDialogFullScreen(dialog);
    }
}
