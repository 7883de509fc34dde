package com.elnovik.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.elnovik.CoverageVideoFeedActivity;
import com.elnovik.R;
import com.elnovik.WebViewActivity;
import com.elnovik.database.ClusterDBAdapter;
import com.elnovik.database.ItemMetaDataDbAdapter;
import com.elnovik.database.RelatedItemDBAdapter;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.Clusters;
import com.elnovik.model.Comment;
import com.elnovik.model.ItemMetadata;
import com.elnovik.model.LatestComment;
import com.elnovik.model.RelatedItems;
import com.elnovik.model.Topic;
import com.elnovik.share.ShareItemLogic;
import com.elnovik.tasks.ReportItemOpenedTask;
import com.elnovik.tasks.ReportItemSharedTask;
import com.elnovik.video.VideoPlayerActivity;
import com.elnovik.views.ShareDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class CommonUtilities {

    public static String TAG = "CommonUtils";

    /**
     * Notifies the server that the user has shared an article.
     *
     * @param context application's context.
     * @param itemLink article link.
     */
    public static void notifyShareToServer(Context context, String itemLink) {
        new ReportItemSharedTask(context).execute(itemLink);
    }

    /**
     * This method sends a notification to the server that the user has opened a specific source's article.
     *
     * @param context  the context.
     * @param itemLink the item link.
     */
    public static void notifyItemWasReadToServer(Context context, String itemLink) {
        new ReportItemOpenedTask(context).execute(itemLink);
    }

    // get pixel from dp
    public static int dpToPixels(Context mContext, int iValue) {
        // Rounded to the nearest pixel. Example: 10 at density 1.5 gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iValue, mContext.getResources()
                .getDisplayMetrics()));
    }

    // get pixel from sp
    public static int spToPixels(Context mContext, int iValue) {
        // Unlike dp, this also follows the user's font scale.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, iValue, mContext.getResources()
                .getDisplayMetrics()));
    }

    /**
     * @param min Minimum value
     * @param max Maximum value.  Must be greater than min.
     * @return Integer between min and max, inclusive.
     * @see java.util.Random#nextInt(int)
     */
    public static int randInt(int min, int max) {
        // Usually this should be a field rather than a method variable so that it
        // is not re-seeded every call.
        Random rand = new Random();
        // nextInt is normally exclusive of the top value, so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    public static Spannable getCommentsCountText(Context mContext, LatestComment latest) {
        final String comments = String.valueOf(latest.getMaxCommentsInCluster());
        String commentsString = mContext.getString(R.string.comments);
        String metadataText = comments + "\n" + commentsString;

        Spannable metaSpan = new SpannableString(metadataText);
        // Only the digits are enlarged to twice the size. Example: 12 comments gives
        // "12\ncomments", with the range [0,2) at 2x.
        metaSpan.setSpan(new RelativeSizeSpan(2f), 0, comments.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return metaSpan;
    }

    public static String getSourcesString(Context mContext, Clusters mClusters, int mode) {

        String ans;
        // Mode 1 gives the compact "Source + N" form. Any other mode gives the worded "and N
        // others" form.
        if (mode == 1) {
            ans = getSourcesStringCollapsed(mClusters);
        } else {
            boolean isRTL = ElnoVikApplication.isHebrewApp();

            StringBuilder articleSources = new StringBuilder();

            if (isRTL) {
                articleSources.append('\u200f');
            }

            articleSources.append(mClusters.getShowedItem().getAssociatedSource());


            // Prevent appending more stuff than there are actually left
            if (mClusters.getMaxItemsCount() > 1) {
                String and = mContext.getString(R.string.and);

                String sAppendedString = null;

                // In case only one more article is left
                if (mClusters.getMaxItemsCount() == 2) {
                    String other = mContext.getString(R.string.other);
                    String one = mContext.getString(R.string.one);

                    if (isRTL) {
                        // The RTL two-item text spells out "one" instead of using %d. It sits
                        // between the RLM mark (U+200F) and the pop-directional mark (U+202C).
                        sAppendedString = '\u200f' + " " + and + " " + other + " " + one + '\u202c';
                    } else {
                        sAppendedString = " " + and + " %d " + other;
                    }
                } else {
                    if (isRTL) {
                        sAppendedString = '\u200f' + " " + and + " %d" + '\u202c';
                    } else {
                        sAppendedString = " " + and + " %d";
                    }

                    sAppendedString = sAppendedString + " " + mContext.getString(R.string.others);
                }

                articleSources.append(sAppendedString);
            }

            /*
            "%d" in `articleSources` is replaced at
            runtime with a number of articles eg.
            "Los Angeles Times and 25 others"
            */

            ans = String.format(articleSources.toString(), (mClusters.getMaxItemsCount() - 1));
        }
        return ans;
    }

    public static String getSourcesStringCollapsed(Clusters mClusters) {

        StringBuilder articleSources = new StringBuilder();

        articleSources.append(mClusters.getShowedItem().getAssociatedSource());


        // Prevent appending more stuff than there are actually left
        if (mClusters.getMaxItemsCount() > 1) {
            String sAppendedString = " + %d";

            articleSources.append(sAppendedString);
        }

        /*
        "%d" in `articleSources` is replaced at
        runtime with a number of articles eg.
        "Los Angeles Times + 25"
        */

        String ans = String.format(articleSources.toString(), (mClusters.getMaxItemsCount() - 1));

        if (isRTL()) {
            ans = toRTL(ans);
        }

        return ans;
    }

    /**
     * Marks a string as RTL if this is a RTL locale
     *
     * @param string be marked as RTL.
     * @return the string, prefixed with the RLM marker when the locale is RTL.
     */
    public static String markAsRLM(String string) {
        if (isRTL()) {
            // Only the RLM prefix is added here, with no closing pop mark, unlike toRTL.
            return Constants.RLM_STRING.concat(string);
        } else {
            return string;
        }
    }

    public static Spannable getMetadataText(Context mContext, boolean isSourceNeed, RelatedItems mRelatedItems, int sourceNameColor,
                                            int timeTextColor, int seeMoreType) {

        boolean isRTL = ElnoVikApplication.isHebrewApp();

        String metaTime = "  \u2022  " + DateTimeUtil.getFormatedTime(mRelatedItems.getPublicationDate());
        String associatedSource;
        
        if (isSourceNeed) {
            associatedSource = mRelatedItems.getAssociatedSource();
        } else {
            // When isSourceNeed is false, the cluster summary replaces the item's own source.
            associatedSource = CommonUtilities.getSourcesString(mContext, mRelatedItems.clusters, seeMoreType);
        }
        
        if (isRTL) {
            metaTime = '\u200f' + metaTime +  '\u202c';
            associatedSource = '\u200f' + associatedSource + '\u202c';
        }
        
        // The span offsets are taken after the RTL marks are added, so each colored range covers
        // its own marks as well.
        Spannable metaSpan = new SpannableString(associatedSource + metaTime);
        metaSpan.setSpan(new ForegroundColorSpan(sourceNameColor), 0, associatedSource.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        metaSpan.setSpan(new ForegroundColorSpan(timeTextColor), associatedSource.length(), associatedSource.length() + metaTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return metaSpan;
    }


    /**
     * gets a display name and creates a sourceSpan, in addition creates a timeSpan and adds both into one metadata string.
     *
     * @param comment the comment to describe.
     * @return the styled display name followed by the comment time.
     */
    public static Spannable getCommentMetadataText(Comment comment) {

        String metaTime = "  \u2022  " + DateTimeUtil.getFormatedTime(comment.getTime());
        String displayName = comment.getDisplayName();

        String splitChar = " > ";
        if (comment.isReply()) {
            // A reply shows as "Name > ParentName", and the whole pair gets the name color and
            // bold style.
            displayName = displayName.concat(splitChar).concat(comment.getParent().getDisplayName());
        }

        if (isRTL()) {
            displayName = '\u200f' + displayName + '\u202c';
            metaTime = '\u200f' + metaTime + '\u202c';
        }

        // The offsets below depend on displayName already including any RTL marks. Adding text
        // after this point would shift the ranges.
        Spannable metaSpan = new SpannableString(displayName + metaTime);

        int sourceColor = Color.parseColor("#0096ff");
        int timeColor = Color.parseColor("#757575");

        metaSpan.setSpan(new ForegroundColorSpan(sourceColor), 0, displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        metaSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, displayName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        metaSpan.setSpan(new ForegroundColorSpan(timeColor), displayName.length(), displayName.length() + metaTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return metaSpan;
    }

    //Flurry Event topicName list
    public static boolean isValidFlurryTopic(String topic, Context context) {
        // The topic is compared with localized strings, so a match depends on the current resource
        // locale.
        return (topic.equals(context.getString(R.string.notifications)) ||
                topic.equals(context.getString(R.string.topicAllNews))
                || topic.equals(context.getString(R.string.topicMyNews))
                || topic.equals(context.getString(R.string.topicReadLater)));
    }

    public static float pixelsToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // The inverse of the sp conversion. Example: 30 px at scaledDensity 2 gives 15.
        return px / scaledDensity;
    }


    public static void reverse(int[] data) {
        // Reverses in place. An empty or single-element array is left unchanged. For odd lengths,
        // the middle element stays where it is.
        for (int left = 0, right = data.length - 1; left < right; left++, right--) {
            // swap the values at the left and right indices
            int temp = data[left];
            data[left] = data[right];
            data[right] = temp;

        }
    }

    public static void reverse(long[] data) {
        // Same in-place swap as the int version.
        for (int left = 0, right = data.length - 1; left < right; left++, right--) {
            // swap the values at the left and right indices
            long temp = data[left];
            data[left] = data[right];
            data[right] = temp;

        }
    }

    public static void redirectToSite(RelatedItems mRelatedItems, Context mContext) {
        // When offline, only a toast and an event are produced and no activity is started.
        if (NetworkUtil.isNetworkAvailable(mContext)) {

            Intent mItemIntent;

            //Checking user preference on whether to open article in external or internal web browser
            boolean externalBrowserEnabled = SharedPreference.readBoolean("externalBrowserEnabled", false);

            if (externalBrowserEnabled) {
                mItemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRelatedItems.getUri()));
            } else {

                mItemIntent = new Intent(mContext, WebViewActivity.class);
                mItemIntent.putExtra("title", mRelatedItems.getTitle());
                mItemIntent.putExtra("uri", mRelatedItems.getUri());
                mItemIntent.putExtra("associatedSource", mRelatedItems.getAssociatedSource());
            }

            //Flurry report
            FlurryAgent.logEvent("Item opened from summary view directly redirect to site", Collections
                    .singletonMap("Source", mRelatedItems.associatedSource));

            mContext.startActivity(mItemIntent);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.check_internet_connection_), Toast.LENGTH_LONG)
                    .show();
            FlurryAgent.logEvent("Network error reported");
        }
    }

    public static void shareArticle(final Context context, FragmentManager fm, RelatedItems articleItem, final String sharedFrom) {

        /*
         * Holds the title, uri and associated source of the item
         * being shared, for use by the share dialog listener.
         */
        final String[] shareParams = new String[] {articleItem.getTitle(), articleItem.getUri(),
                articleItem.getAssociatedSource()};

        /* Indicate that the user tapped the 'Share' button
         * in the summary list.
         */
        FlurryAgent.logEvent("User tapped the 'share' button in the summary view");

        String sType = "Article";

        // A photo type of 4 is reported as "Video"; every other type is reported as "Article".
        if (articleItem.getPhoto().getType() == 4) {
            sType = "Video";
        }

        final HashMap<String, String> mFlurryShareMap = new HashMap<>();
        // One map is shared by every click on this dialog. Each branch overwrites "Social Network"
        // before it is passed on.
        mFlurryShareMap.put("Item type", sType);
        mFlurryShareMap.put("Shared from", sharedFrom);

        ShareDialog.onShareClickListener mShareClickListener = new ShareDialog.onShareClickListener() {
            @Override
            public void onClick(int shareFlag) {

                // ShareItemLogic takes the uri first and the title second, while shareParams holds
                // title, uri, source. Keep the indices in this order.
                ShareItemLogic mShareItemLogic = new ShareItemLogic(context, shareParams[1], shareParams[0],
                        shareParams[2]);

                if (shareFlag == ShareDialog.FACEBOOK_SHARE) {

                    mFlurryShareMap.put("Social Network", "Facebook");
                    mShareItemLogic.shareItemWithFacebook(mFlurryShareMap);

                } else if (shareFlag == ShareDialog.TWITTER_SHARE) {

                    mFlurryShareMap.put("Social Network", "Twitter");
                    mShareItemLogic.shareWithTwitter(mFlurryShareMap);

                } else if (shareFlag == ShareDialog.POCKET_SHARE) {

                    mFlurryShareMap.put("Social Network", "By Share List(Uncertain)");
                    mShareItemLogic.showShareItemList(mFlurryShareMap);

                } else if (shareFlag == ShareDialog.LINKEDIN_SHARE) {

                    mFlurryShareMap.put("Social Network", "Linkedin");
                    mShareItemLogic.shareWithLinkedin(mFlurryShareMap);

                } else if (shareFlag == ShareDialog.COPYURL_SHARE) {

                    mFlurryShareMap.put("Social Network", "By Copy URL(Uncertain)");
                    mShareItemLogic.shareByClipboard(mFlurryShareMap);

                } else if (shareFlag == ShareDialog.EMAIL_SHARE) {

                    mFlurryShareMap.put("Social Network", "By EMail(Uncertain)");
                    mShareItemLogic.shareByMail(mFlurryShareMap);

                }
            }
        };
        ShareDialog.newInstance(mShareClickListener).show(fm, "sharedialog");
    }

    public static Intent readArticle(Context mContext, RelatedItems mRelatedItems) {

        Intent mItemIntent;

        //Checking user preference on whether to open article in external or internal web browser
        boolean externalBrowserEnabled = SharedPreference.readBoolean("externalBrowserEnabled", false);

        // Unlike redirectToSite, this only builds the intent. The web-view event is logged only
        // for the internal browser.
        if (externalBrowserEnabled) {
            mItemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRelatedItems.getUri()));
        } else {
            mItemIntent = new Intent(mContext, WebViewActivity.class);
            mItemIntent.putExtra("title", mRelatedItems.getTitle());
            mItemIntent.putExtra("uri", mRelatedItems.getUri());
            mItemIntent.putExtra("associatedSource", mRelatedItems.getAssociatedSource());

            //Indicate that the item was opened in the web view
            FlurryAgent.logEvent("Item opened in web view");
        }

        return mItemIntent;
    }

    public static Intent goToMoreCoverage(Context mContext, boolean isVideo, Clusters cluster) {
        Intent mCoverageVideoIntent = new Intent(mContext, CoverageVideoFeedActivity.class);
        mCoverageVideoIntent.putExtra("bundle_cluster_id", cluster.getId());

        if (isVideo) {
            mCoverageVideoIntent.putExtra("bundle_key_is_video", true);

            //Indicate that the user tapped on the videos button.
            FlurryAgent.logEvent("User tapped on the videos button");
        } else {
            mCoverageVideoIntent.putExtra("bundle_key_is_video", false);

            //Indicate that the user tapped on more coverage.
            FlurryAgent.logEvent("User tapped on more coverage");
        }

        return mCoverageVideoIntent;
    }

    public static void playVideo(Context mContext, String strVideo) {
        Intent intentVideoPlay = new Intent(mContext, VideoPlayerActivity.class);

        //Indicate that the user opened a video item.
        FlurryAgent.logEvent("Video item opened");

        // A null URL still logs the open event, but no activity is started.
        if (strVideo != null) {
            intentVideoPlay.putExtra("VIDEO_URL", strVideo);
            mContext.startActivity(intentVideoPlay);
        }
    }

    public static void markArticleAsRead(Context mContext, RelatedItems mRelatedItems) {
        Clusters cluster = mRelatedItems.clusters;
        // The cluster row is written only the first time the cluster is read. The broadcast below
        // is sent on every call.
        if (!cluster.isClusterRead()) {
            cluster.setClusterRead(true);
            ClusterDBAdapter.getInstance(mContext)
                    .updateCluster(cluster.getClusterID());
        }
        updateRelatedItem(mContext, cluster.getClusterID(), mRelatedItems);
        LogUtils.LOGI(TAG, "Marking item " + mRelatedItems.getItemID() + " as read");

        //Notify subscribed receivers that an article's read state has changed
        Intent intent = new Intent("EVENT_READ_ITEM_CHANGED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

    }

    private static void updateRelatedItem(Context mContext, long clusterId,
                                          RelatedItems relatedItem) {
        // The server report and the metadata insert happen once per item. Once isSourceRead is
        // true, later calls skip them.
        if (!relatedItem.isSourceRead()) {
            relatedItem.setSourceRead(true);
            RelatedItemDBAdapter.getInstance(mContext).updateRelatedItem(relatedItem);
            //Notify the server that the user opened a specific source's article.
            CommonUtilities.notifyItemWasReadToServer(mContext, relatedItem.getUri());
            ItemMetadata itemMetadata = new ItemMetadata();
            itemMetadata.setClusterID(clusterId);
            itemMetadata.setItemId(relatedItem.getItemID());
            itemMetadata.setRead(true);
            itemMetadata.setReadLater(false);
            itemMetadata.setLocale(LocaleManager.getInstance().getCurrentLocale().getLang());
            ItemMetaDataDbAdapter.getInstance(mContext).addReadItem(itemMetadata, false);
        }
    }

    public static void saveReadLater(Context mContext, boolean isRemovedByUi,
                                     RelatedItems relatedItem) {
        ItemMetadata itemMetadata = new ItemMetadata();
        Clusters cluster = relatedItem.clusters;
        itemMetadata.setClusterID(cluster.clusterID);
        itemMetadata.setItemId(relatedItem.getItemID());
        itemMetadata.setRead(false);
        itemMetadata.setLocale(LocaleManager.getInstance().getCurrentLocale().getLang());

        if (isRemovedByUi) {
            itemMetadata.setReadLater(false);
            relatedItem.setReadLater(false);
            LogUtils.LOGI(TAG, "Number of read later items " + cluster.readLaterCount());
            // The count is read after this item's flag has been cleared. The cluster stays marked
            // only while other items remain.
            if (cluster.readLaterCount() == 0) {
                cluster.setReadLater(false);
            }
        } else {
            relatedItem.setReadLater(true);
            itemMetadata.setReadLater(true);
            cluster.setReadLater(true);
        }

        // The in-memory flags are set before these writes, so the database rows mirror them.
        RelatedItemDBAdapter.getInstance(mContext).updateRelatedItem(relatedItem);
        ClusterDBAdapter.getInstance(mContext).updateCluster(relatedItem.clusters);
        ItemMetaDataDbAdapter.getInstance(mContext).addReadItem(itemMetadata, true);

        //Notify subscribed receivers that an article's read later state has changed
        Intent intent = new Intent("EVENT_READ_ITEM_CHANGED");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Gets the application's version code.
     *
     * @return the version code from the package manager.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // The package always looks up itself. The checked exception is turned into a
            // RuntimeException rather than returned as a sentinel.
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static int getIndex(int id, int[] items) {
        // Returns the last matching index, or 0 when there is no match or the array is empty. A
        // caller cannot tell "not found" from index 0.
        int selected = 0;
        for (int i = 0; i < items.length; i++) {
            if (id == items[i])
                selected = i;
        }
        return selected;
    }

    /**
     * Gets the current registration ID for application on GCM service.
     * <p>
     * If result is empty, the registration has failed.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    public static String getRegistrationId(Context context) {
        String registrationId = SharedPreference.readString(
                    "gcm_reg_id", "");
        // An empty result means the caller must register again.
        if (registrationId.isEmpty()) {
            LogUtils.LOGI("GCM", "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion =  SharedPreference.readInteger(
                "registered_app_ver", Integer.MIN_VALUE);
        int currentVersion = CommonUtilities.getAppVersion(context);
        // A missing saved version reads as Integer.MIN_VALUE, so it never equals a real version
        // code. The ID is then treated as absent.
        if (registeredVersion != currentVersion) {
            LogUtils.LOGI("GCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    public static int getIndex(long id, long[] items) {
        // Same rule as the int version: last match wins, and no match gives 0.
        int selected = 0;
        for (int i = 0; i < items.length; i++) {
            if (id == items[i])
                selected = i;
        }
        return selected;
    }

    public static String getMyTopicUrl(List<Topic> mTopicList){
        String strUrl = "";

        List<String> mStringList = new ArrayList<String>();

        for(Topic mTopic : mTopicList){
            mStringList.add(mTopic.getTopicName());
        }

        // Sorting ignores case, so the same topic set yields the same URL in any order. Example:
        // "sports", "Art" gives "Art/sports".
        Collections.sort(mStringList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });

        int iSize = mStringList.size();
        for(int i=0;i<iSize;i++){
            String s = mStringList.get(i);

            strUrl += UrlEncoder.encode(s);

            // Names are joined by "/" with no trailing slash. An empty list gives "".
            if(i<iSize-1){
                strUrl += "/";
            }

        }

        return strUrl;

    }


    /**
     * Adds the RTL marker to a string.
     *
     * @param s the string to wrap.
     * @return the string wrapped in RTL markers.
     */
    public static String toRTL(String s) {
        // Opens with RLM (U+200F) and closes with the pop-directional mark (U+202C).
        return '\u200f' + s + '\u202c';
    }

    public static boolean isRTL() {
        return ElnoVikApplication.isHebrewApp();
    }

    /**
     * Checks if activity was destroyed.
     *
     * @param activity the activity to check.
     * @return true if the activity is destroyed; always false below API 17.
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // Activity.isDestroyed() is only available on API 17+.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static List<Long> generateItemsIds(Clusters cluster) {

        final List<Long> ans;

        if (cluster == null || cluster.getRelatedItems() == null) {
            // This empty list cannot be modified. Callers must not add to the result when the
            // cluster or its items are null.
            ans = Collections.emptyList();
        } else {
            List<RelatedItems> items = cluster.getRelatedItems();

            ans = new ArrayList<Long>(items.size());

            for (int i = 0; i < items.size(); i++) {
                ans.add(items.get(i).itemID);
            }
        }

        return ans;
    }

    public static long[] concatArrays(long[] arr1, long[] arr2){
        int totalSize = arr1.length + arr2.length;
        long[] concat = new long[totalSize];
        // arr1 comes first, then arr2. Example: lengths 2 and 3 give length 5, with arr2 starting
        // at index 2.
        System.arraycopy(arr1, 0, concat, 0, arr1.length);
        System.arraycopy(arr2, 0, concat, arr1.length, arr2.length);
        return concat;
    }
}
