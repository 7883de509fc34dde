/*
 * Checks native ads in the main news feed and NativeAd on its own. Each feed test sets the ad
 * config from a JSON snippet, starts MainActivity and idles the main looper. It then unwraps the
 * feed's NewsListAdapterWithNativeAds from the list's header wrapper. One ContentServer on port
 * 8765 serves the whole class, and AsyncTasks run inline.
 */
package com.elnovik.viewadapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.elnovik.MainActivity;
import com.elnovik.R;
import com.elnovik.adapters.NativeAd;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.elnovik.nfa.Network;
import com.google.gson.Gson;

import contentserver.ContentServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest {

    private static ContentServer sServer;
    private ActivityController<MainActivity> mMain;
    private ListView mList;

    @BeforeClass
    public static void startServer() {
        sServer = ContentServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void destroyFeed() {
        // its feed no longer hears the app's broadcasts
        if (mMain != null) {
            mMain.destroy();
        }
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void config(String ads) {
        // Replaces the whole app config, so any field a test leaves unset takes Gson's defaults.
        ElnoVikApplication.getConfig().setAppConfig(new Gson().fromJson("{" + ads + "}", ElnovikConfig.AppConfig.class));
    }

    private NewsListAdapterWithNativeAds startFeed(String ads) {
        config(ads);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        mList = mMain.get().findViewById(R.id.listView);
        // The ListView wraps the adapter because of its header views, so the feed adapter is
        // unwrapped.
        return (NewsListAdapterWithNativeAds) ((HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void feedShowsDFPAdRowAfterFiveNewsRows() {
        NewsListAdapterWithNativeAds feed = startFeed("android_dfpBannerUnitID:'/n',useDFPServer:true");
        // Rows 0 to 4 are news, so position 5 holds the ad, and getView returns the ad's own view.
        NativeAd ad = (NativeAd) feed.getItem(5);
        assertSame(ad.getAdView(), feed.getView(5, null, mList));
        assertTrue(ad.isImpressionRecorded());
        assertEquals("DFP", ad.getProvider().getProviderName());
        // Position 6 is the sixth news item, index 5, once the ad row is discounted.
        assertEquals(5, feed.getRealPosition(6));
    }

    @Test
    public void nfaAdRecordsOneImpressionUnderNetworkCap() {
        NewsListAdapterWithNativeAds feed = startFeed("android_dfpBannerUnitID:'/n',useDFPServer:false");
        NativeAd ad = (NativeAd) feed.getItem(5);
        // Two binds of the same ad record one impression: the ad's network cap is reached, yet a
        // limiter with a limit of two sees fewer than two.
        feed.getView(5, null, mList);
        feed.getView(5, null, mList);
        assertTrue(ad.hasReachedNetworkCapLimit());
        assertFalse(new CapLimiter(ad.getNetwork().getAdUnitId(), new CapLimit(2, 1)).hasReachedCap());
    }

    @Test
    public void failedAdIsNotReusedAndResumeRequestsAnother() {
        // An empty banner unit id leaves position 5 without an ad. After a real id is set, pause
        // and resume request a new one.
        NewsListAdapterWithNativeAds feed = startFeed("android_dfpBannerUnitID:'',useDFPServer:true");
        assertFalse(feed.getItem(5) instanceof NativeAd);
        config("android_dfpBannerUnitID:'/n',useDFPServer:true");
        mMain.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(feed.getItem(5) instanceof NativeAd);
    }

    @Test
    public void adsSortByProviderPriority() {
        // Priorities are strings; sorting puts the network with priority 5 ahead of the one with
        // 1.
        NativeAd low = nfaAd("{networkName:Low,adUnitId:'/l',priority:'1'}");
        NativeAd high = nfaAd("{networkName:High,adUnitId:'/h',priority:'5'}");
        shadowOf(Looper.getMainLooper()).idle();
        List<NativeAd> ads = Arrays.asList(low, high);
        Collections.sort(ads);
        assertEquals(Arrays.asList(high, low), ads);
    }

    private static NativeAd nfaAd(String network) {
        // Builds and loads an NFA ad for the given network JSON, capped at one impression per
        // hour.
        NativeAd ad = new NativeAd(RuntimeEnvironment.getApplication(), new Gson().fromJson(network, Network.class), new CapLimit(1, 1));
        ad.loadAd();
        return ad;
    }
}
