/*
 * Copies a Builder's settings into final fields and turns them into one ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent in shareBySystem. A uri list decides the action and takes precedence
 * over a single file uri. When a target package is set and resolves to an installed activity, the
 * intent goes straight to it; otherwise the system chooser opens with the same intent.
 */
package com.belrevex.overseas.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrevex.overseas.sdk.util.LogUtil;

import java.util.ArrayList;

/**
 * Share through the system share sheet: text and link, one file, or several files. Built with
 * Builder; a list of uris makes a multiple share.
 */
public class ShareUtils {

    private final Activity activity;
    private final String contentType;
    private final String shareTitle;
    private final String shareTextContent;
    private final Uri shareFileUri;
    private final ArrayList<Uri> shareUriList;
    private final String sharePackage;

    private ShareUtils(Builder builder) {
        activity = builder.activity;
        contentType = builder.contentType;
        shareTitle = builder.shareTitle;
        shareTextContent = builder.shareTextContent;
        shareFileUri = builder.shareFileUri;
        shareUriList = builder.shareUriList;
        sharePackage = builder.sharePackage;
    }

    /**
     * Opens the share sheet, or the app of the share package directly when it is installed.
     */
    public void shareBySystem() {
        // Any non-null list selects ACTION_SEND_MULTIPLE, even an empty one.
        Intent intent = new Intent(shareUriList != null ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        // contentType is "text/plain" unless the Builder set another.
        intent.setType(contentType);
        if (!TextUtils.isEmpty(shareTitle)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        }
        if (!TextUtils.isEmpty(shareTextContent)) {
            intent.putExtra(Intent.EXTRA_TEXT, shareTextContent);
        }
        // When both are set, the list wins and the single uri is not attached.
        if (shareUriList != null) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUriList);
        } else if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
        }
        // Lets the receiving app read the content uris passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (sharePackage != null) {
            intent.setPackage(sharePackage);
            // resolveActivity returns null when no activity of that package handles the intent.
            // The package is then cleared so the chooser lists every handler.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
            intent.setPackage(null);
        }
        LogUtil.print("system share: " + intent);
        // With no title, the chooser gets a null title.
        activity.startActivity(Intent.createChooser(intent, shareTitle));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType = "text/plain";
        private String shareTitle;
        private String shareTextContent;
        private Uri shareFileUri;
        private ArrayList<Uri> shareUriList;
        /**
         * Null means no direct target, so shareBySystem always opens the chooser.
         */
        private String sharePackage;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
            return this;
        }

        public Builder setShareTextContent(String shareTextContent) {
            this.shareTextContent = shareTextContent;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setShareUriList(ArrayList<Uri> shareUriList) {
            this.shareUriList = shareUriList;
            return this;
        }

        /**
         * The app to share to when it is installed, e.g. Facebook's; otherwise the share sheet.
         */
        public Builder setSharePackage(String sharePackage) {
            this.sharePackage = sharePackage;
            return this;
        }

        public ShareUtils build() {
            return new ShareUtils(this);
        }
    }
}
