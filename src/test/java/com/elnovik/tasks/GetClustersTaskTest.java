/*
 * Runs GetClustersTask against a MockWebServer and checks what its callback receives. The
 * dispatcher serves FEED on the all-news path, cut-off JSON on "/broken" and an empty body
 * elsewhere. Before the run, the local database is seeded with read metadata, a topic row and a
 * blocked source. The result then shows which clusters and items survive filtering, how they are
 * marked and what gets stored.
 */
package com.elnovik.tasks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnovik.database.*;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.locale.LocaleManager;
import com.elnovik.model.*;
import com.squareup.okhttp.mockwebserver.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GetClustersTaskTest {

    /**
     * Four clusters: 101 with items from both sources, 102 filed under Politics, 103 only from Bad
     * Times and 104 only from Daily Star.
     */
    private static final String FEED = "{'maxResults':9,'clusters':["
            + cluster(101, "Sports", item(1001, "Daily Star") + "," + item(1002, "Bad Times")) + ","
            + cluster(102, "Politics", item(2001, "Daily Star")) + "," + cluster(103, "World", item(3001, "Bad Times")) + ","
            + cluster(104, "Tech", item(4001, "Daily Star")) + "]}";

    private MockWebServer mServer = new MockWebServer();
    private ElnoVikApplication mContext = ElnoVikApplication.getinstance();
    private List<Clusters> mReceived;
    private int mErrors;
    private boolean mOnMain;

    private static String cluster(int id, String topic, String items) {
        return "{'clusterID':" + id + ",'filedUnder':[{'_1':'" + topic + "'}],'relatedItems':[" + items + "]}";
    }

    private static String item(int id, String source) {
        return "{'itemID':" + id + ",'associatedSource':'" + source + "'}";
    }

    private void addMetadata(long clusterID, long itemID, boolean readLater) {
        // Each item is stored as either read or saved for later, never both.
        ItemMetadata metadata = new ItemMetadata();
        metadata.setClusterID(clusterID);
        metadata.setItemId(itemID);
        metadata.setRead(!readLater);
        metadata.setReadLater(readLater);
        ItemMetaDataDbAdapter.getInstance(mContext).addReadItem(metadata, readLater);
    }

    @Before
    public void setUp() throws Exception {
        mServer.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(request.getPath().equals("/api7/en/clusters/0/10/0/all") ? FEED
                        : request.getPath().equals("/broken") ? "{'maxResults':9,'clusters':[" : "");
            }
        });
        mServer.start();
        ElnovikConfig config = ElnoVikApplication.getConfig();
        // Both hosts point at the mock server, so the dispatcher answers every request the task
        // makes.
        config.contentHost = config.socialHost = mServer.url("/").toString();
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    private void run(String url, String topic) throws Exception {
        GetClustersTask task = new GetClustersTask(mContext, false, new GetClustersTask.OnReceivedClusteres() {
            public int onReceived(List<Clusters> list, String topic, int max, boolean more, int filtered, int fetched, String lang) {
                mReceived = list;
                mOnMain = Looper.myLooper() == Looper.getMainLooper();
                return 0;
            }

            public void onError() {
                mErrors++;
            }
        }, 0);
        task.execute(url, topic);
        // A cancelled task makes get() throw CancellationException. It is swallowed so the test
        // can go on and count the onError calls.
        try {
            task.get(10, TimeUnit.SECONDS);
        } catch (CancellationException emptyAnswer) {
        }
        // Delivers the callback, which the task runs on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fetchesFiltersMarksAndStoresClusters() throws Exception {
        // Item 1001 of cluster 101 is read and item 4001 of cluster 104 is saved for later.
        addMetadata(101, 1001, false);
        addMetadata(104, 4001, true);
        Topic topic = new Topic();
        topic.setTopicName("Politics");
        topic.setTopicType(1);
        TopicDBAdapter.getInstance(mContext).addTopic(topic);
        BlockedSource source = new BlockedSource();
        source.sourceName = "Bad Times";
        DatabaseHelper.getInstance(mContext).getRuntimeExceptionDao(BlockedSource.class).create(source);

        run(LocaleManager.getInstance().getAllNewsURL(0, 10, 0), "All News");

        // Blocking Bad Times removes cluster 103 and item 1002, and the Politics topic row removes
        // 102. That leaves 101 and 104 in feed order.
        assertTrue(mOnMain && mErrors == 0 && mReceived.size() == 2);
        Clusters sports = mReceived.get(0), tech = mReceived.get(1);
        assertTrue(sports.getClusterID() == 101 && sports.isClusterRead() && !sports.isReadLater()
                && sports.getRelatedItems().size() == 1);
        assertTrue(tech.getClusterID() == 104 && !tech.isClusterRead() && tech.isReadLater()
                && tech.getRelatedItems().get(0).isReadLater());

        // The stored copy keeps the requested topic name and the single surviving item, linked
        // back to cluster 101.
        Clusters stored = ClusterDBAdapter.getInstance(mContext).getClusterById(sports.getId());
        assertTrue(stored.getSelectedTopicName().equals("All News") && stored.getRelatedItems().size() == 1
                && stored.getRelatedItems().get(0).clusters.getClusterID() == 101);
    }

    @Test
    public void emptyOrBrokenAnswerReachesOnlyOnError() throws Exception {
        // An empty body and a cut-off body each end in onError, and onReceived never runs.
        run(LocaleManager.getInstance().getTopicURL(0, 10, "No News", 0), "No News");
        run(mServer.url("/broken").toString(), "All News");

        assertEquals(2, mErrors);
        assertNull(mReceived);
    }
}
