// Stand-in for Google+'s PlusShare: builds the share intent for the Google+ app.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PlusShare
{
    public static final String PLUS_PACKAGE = "com.google.android.apps.plus";
    public static final String EXTRA_RECIPIENT_IDS = PLUS_PACKAGE + ".RECIPIENT_IDS";
    public static final String EXTRA_CONTENT_URL = PLUS_PACKAGE + ".CONTENT_URL";
    public static final String EXTRA_CONTENT_DEEP_LINK_ID = PLUS_PACKAGE + ".CONTENT_DEEP_LINK_ID";
    public static final String EXTRA_TITLE = PLUS_PACKAGE + ".CONTENT_DEEP_LINK_METADATA_TITLE";
    public static final String EXTRA_DESCRIPTION = PLUS_PACKAGE + ".CONTENT_DEEP_LINK_METADATA_DESCRIPTION";
    public static final String EXTRA_THUMBNAIL_URI = PLUS_PACKAGE + ".CONTENT_DEEP_LINK_METADATA_THUMBNAIL_URL";

    public static class Builder
    {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND).setPackage(PLUS_PACKAGE);

        /**
         * The activity is ignored in this stub, whereas the Google+ builder uses the launching
         * activity when it builds the share intent.
         */
        public Builder(Activity activity)
        {
        }

        public Builder setText(CharSequence text)
        {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setType(String mimeType)
        {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setContentUrl(Uri uri)
        {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri);
            return this;
        }

        public Builder setRecipients(List<String> recipientIds)
        {
            mIntent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, new ArrayList<String>(recipientIds));
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri)
        {
            mIntent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
            mIntent.putExtra(EXTRA_TITLE, title);
            mIntent.putExtra(EXTRA_DESCRIPTION, description);
            mIntent.putExtra(EXTRA_THUMBNAIL_URI, thumbnailUri);
            return this;
        }

        /**
         * Returns the builder's own intent, so setter calls made after this still change the
         * intent handed out.
         */
        public Intent getIntent()
        {
            return mIntent;
        }
    }
}
