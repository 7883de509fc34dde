/*
 * Shares one item through the target the user chose. Facebook, Twitter and LinkedIn open web share
 * pages through ACTION_VIEW; the generic chooser and mail use send intents; the clipboard option
 * copies the link. Every share method ends with report, which logs the caller's Flurry parameters
 * under "Item shared" and notifies the server of the link. The Facebook, Twitter and mail texts
 * are filled from format strings in the app config.
 */
package com.elnovik.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.utilities.CommonUtilities;

import java.util.Map;

/**
 * Shares one item (link, title and source) the way the user picked, logs it and tells the server.
 */
public class ShareItemLogic {

    private Context mContext;
    private String mUri;
    private String mTitle;
    private String mSource;

    public ShareItemLogic(Context context, String uri, String title, String source) {
        mContext = context;
        mUri = uri;
        mTitle = title;
        mSource = source;
    }

    public void shareItemWithFacebook(Map<String, String> flurryParams) {
        // The Uri builder encodes each query value, so titles and links with spaces or ampersands
        // arrive intact. Facebook receives the link as u and the formatted text as quote.
        startView(Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon().appendQueryParameter("u", mUri)
                .appendQueryParameter("quote", format(getAppConfig().getFacebookShareMessageFormat())));
        report(flurryParams);
    }

    public void shareWithTwitter(Map<String, String> flurryParams) {
        // Twitter receives only a text parameter, so the link reaches the tweet only if the format
        // string includes it.
        startView(Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", format(getAppConfig().getTwitterShareMessageFormat())));
        report(flurryParams);
    }

    public void showShareItemList(Map<String, String> flurryParams) {
        // The chooser lets any app that accepts plain text take the title as subject and the link
        // as body.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, mTitle).putExtra(Intent.EXTRA_TEXT, mUri);
        mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share)));
        report(flurryParams);
    }

    public void shareWithLinkedin(Map<String, String> flurryParams) {
        // mini=true stays in the base URI, and the builder appends url, title and source after it.
        startView(Uri.parse("https://www.linkedin.com/shareArticle?mini=true").buildUpon().appendQueryParameter("url", mUri)
                .appendQueryParameter("title", mTitle).appendQueryParameter("source", mSource));
        report(flurryParams);
    }

    public void shareByClipboard(Map<String, String> flurryParams) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The title is used as the clip's label, and only the link becomes the copied text.
        clipboard.setPrimaryClip(ClipData.newPlainText(mTitle, mUri));
        Toast.makeText(mContext, R.string.link_copied, Toast.LENGTH_SHORT).show();
        report(flurryParams);
    }

    public void shareByMail(Map<String, String> flurryParams) {
        // A bare mailto: URI with ACTION_SENDTO limits the choice to email apps and leaves the
        // recipient empty.
        mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, mTitle)
                .putExtra(Intent.EXTRA_TEXT, format(getAppConfig().getEmailShareMessageFormat())));
        report(flurryParams);
    }

    private ElnovikConfig.AppConfig getAppConfig() {
        return ElnoVikApplication.getConfig().getAppConfig();
    }

    // The app config's share formats take the title and then the link.
    private String format(String messageFormat) {
        // Example: a format "%s - %s" with title "T" and link "u" yields "T - u".
        return String.format(messageFormat, mTitle, mUri);
    }

    private void startView(Uri.Builder url) {
        // If no app can handle the URL, startActivity throws ActivityNotFoundException before
        // report is reached.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, url.build()));
    }

    private void report(Map<String, String> flurryParams) {
        // Runs as soon as the target is opened, whether or not the user completes the share.
        FlurryAgent.logEvent("Item shared", flurryParams);
        CommonUtilities.notifyShareToServer(mContext, mUri);
    }
}
