/*
 * Runs DeleteRegistrationTaskV7 against a MockWebServer that answers 404 and then 200. It checks
 * that a request needs both the stored token and the device hash, and that the stored notification
 * hash is cleared only after the 200 answer.
 */
package com.elnovik.tasks;

import static org.junit.Assert.*;

import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.locale.LocaleManager;
import com.elnovik.locale.SourceLocale;
import com.elnovik.utilities.SharedPreference;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeleteRegistrationTaskV7Test {

    private void runTask() throws Exception {
        SourceLocale locale = LocaleManager.getInstance().getCurrentLocale();
        // Blocks for up to 10 s on the task, so each run has ended before the next step.
        new DeleteRegistrationTaskV7(RuntimeEnvironment.getApplication())
                .execute(locale.getContentHost(), locale.getSubsystem()).get(10, TimeUnit.SECONDS);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times at 20 ms, about 10 s, before the final assert.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    @Test
    public void postsTokenAndClearsHashOnlyOn200() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first real request receives the 404; the 200 is kept for the next run.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setResponseCode(200));
        server.start();
        ElnoVikApplication.getConfig().contentHost = server.url("/").toString();
        SharedPreference.writeString("noti_dev_hash", "h1");

        // without a token, then without a hash, nothing is sent
        runTask();
        SharedPreference.writeString("gcm_reg_id", "abc");
        runTask();
        SharedPreference.writeLong("dev_hash", 123);

        runTask();
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("POST /api7/en/delete_android_device_token.do HTTP/1.1", request.getRequestLine());
        assertEquals("{\"deviceHash\":123,\"deviceToken\":\"abc\"}", request.getBody().readUtf8());
        waitFor(() -> ShadowLog.getLogsForTag("GCM DelTask").stream().anyMatch(l -> l.msg.equals("Already deleted...")));
        assertEquals("h1", SharedPreference.readString("noti_dev_hash", null));

        runTask();
        waitFor(() -> "".equals(SharedPreference.readString("noti_dev_hash", null)));
        // Two requests in all: the first two runs, missing the token and then the hash, sent
        // nothing.
        assertEquals(2, server.getRequestCount());
        server.shutdown();
    }
}
