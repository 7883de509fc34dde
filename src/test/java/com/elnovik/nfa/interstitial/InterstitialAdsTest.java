/*
 * Drives the interstitial ad flow two ways: through MainActivity start-up and through
 * DFPInterstitialManager and NFAInterstitialManager instances built by hand. Each test reads the
 * outcome from the impressions recorded under the unit "/i". Every test rewrites the app config
 * from a JSON snippet before it starts anything. One ContentServer on port 8765 serves the whole
 * class and AsyncTasks run inline. The main looper is idled by hand, so posted work runs only
 * where a test calls idle().
 */
package com.elnovik.nfa.interstitial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elnovik.MainActivity;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.model.ElnovikConfig;
import com.elnovik.nfa.CapLimit;
import com.elnovik.nfa.CapLimiter;
import com.google.gson.Gson;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import contentserver.ContentServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    /**
     * Shared by every test in the class; startServer starts it once and stopServer stops it.
     */
    private static ContentServer sServer;
    private Application mApp = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mMain;

    @BeforeClass
    public static void startServer() {
        sServer = ContentServer.start(8765);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @After
    public void destroyMain() {
        // its feed no longer hears the app's broadcasts
        if (mMain != null) {
            mMain.destroy();
        }
    }

    @Before
    public void setUp() {
        // Runs every AsyncTask inline on the calling thread, so a background load has finished by
        // the time the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void config(String ads) {
        // Gson parses the unquoted keys and single-quoted strings leniently. Every config fixes
        // the interstitial unit at "/i", so shown() looks under the same key.
        ElnoVikApplication.getConfig().setAppConfig(new Gson().fromJson(
                "{android_dfpInterstitialUnitID:'/i'," + ads + "}", ElnovikConfig.AppConfig.class));
    }

    // Both managers record an impression under the unit id for each ad shown.
    private static boolean shown(int times) {
        // True once at least the given number of impressions fall inside the last hour: after one
        // ad, shown(1) is true and shown(2) is false.
        return new CapLimiter("/i", new CapLimit(times, 1)).hasReachedCap();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDFPInterstitialWithinCap() {
        config("clientMayShowAds:true,useDFPServer:true");
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(shown(1));
        // A second manager built after the start-up ad must not push the count to two.
        new DFPInterstitialManager(mApp);
        idle();
        assertFalse(shown(2));
    }

    @Test
    public void startShowsNFAInterstitialOfServerConfig() {
        config("clientMayShowAds:true,useDFPServer:false");
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(shown(1));
    }

    @Test
    public void nfaWithoutItsConfigChangesToDFPWithinCap() {
        config("clientMayShowAds:true,useDFPServer:false");
        // Port 1 has no listener, so the NFA request fails and the DFP fallback supplies the one
        // ad.
        ElnoVikApplication.getConfig().contentHost = "http://127.0.0.1:1/"; // no content server there
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(shown(1));
        assertFalse(shown(2));
    }

    @Test
    public void noAdsWhenNotAllowedAndNoneShownSlowOrPaused() {
        config("clientMayShowAds:false,useDFPServer:true");
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertFalse(shown(1));
        InterstitialLoader slow = new DFPInterstitialManager(mApp);
        // Backdating the start by 3500 ms makes this load count as slow, and no ad follows.
        slow.setStartTime(System.currentTimeMillis() - 3500);
        idle();
        assertFalse(shown(1));
        InterstitialLoader dfp = new DFPInterstitialManager(mApp);
        new NFAInterstitialManager(mApp);
        // Both loads finish only at idle(), which comes after the pause, so neither may show.
        mMain.pause();
        idle();
        assertFalse(shown(1));
        // a loaded ad is kept and can be shown past the pause check
        dfp.showAd(false);
        assertTrue(shown(1));
    }

    @Test
    public void waterfallMovesOnAndWaits10sForSingleNetwork() throws Exception {
        MockWebServer server = new MockWebServer();
        // The responses are handed out in order, one per manager. The first lists A, whose empty
        // unit id is passed over for B. The second lists only B again. The third lists only C,
        // with an empty unit id.
        server.enqueue(new MockResponse().setBody("{networks:[{networkName:A,adUnitId:''},{networkName:B,adUnitId:'/b'}]}"));
        server.enqueue(new MockResponse().setBody("{networks:[{networkName:B,adUnitId:'/b'}]}"));
        server.enqueue(new MockResponse().setBody("{networks:[{networkName:C,adUnitId:''}]}"));
        server.start();
        config("clientMayShowAds:false");
        ElnoVikApplication.getConfig().contentHost = server.url("/").toString();
        new NFAInterstitialManager(mApp);
        idle();
        assertTrue(shown(1));
        new NFAInterstitialManager(mApp);
        idle();
        // B already has one impression, and the count stays at one.
        assertFalse(shown(2));
        InterstitialLoader c = new NFAInterstitialManager(mApp);
        idle();
        // C is requested once at the start and not again after 9 s; the second request comes once
        // 10 s have passed.
        assertEquals(1, requestsOfC());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(1, requestsOfC());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, requestsOfC());
        // another screen's end keeps the retries; the manager's own end stops them
        Robolectric.buildActivity(Activity.class).setup().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, requestsOfC());
        c.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, requestsOfC());
        server.shutdown();
    }

    private static long requestsOfC() {
        return ShadowLog.getLogsForTag("NFAInterstitialManager").stream()
                .filter(log -> log.msg.equals("Requesting interstitial ad from C")).count();
    }
}
