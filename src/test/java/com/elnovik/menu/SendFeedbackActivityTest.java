/*
 * Tests SendFeedbackActivity's send button for each way feedback can leave. send starts a new
 * activity, checks a radio option by its position, enters the text, sets the contact switch and
 * clicks send. Without contact the feedback is posted to the local ContentServer, which records
 * it; with contact a mail chooser is started; an empty message under some options shows an alert
 * instead.
 */
package com.elnovik.menu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.elnovik.R;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendFeedbackActivityTest {

    private ContentServer mServer;

    @Before
    public void startServer() {
        mServer = ContentServer.start(8765);
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    private SendFeedbackActivity send(int option, String text, boolean allowContact) {
        SendFeedbackActivity activity = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        RadioGroup group = activity.findViewById(R.id.radioGroupFeedback);
        // The option index is a child position in the radio group, and check needs that child's
        // view id.
        group.check(group.getChildAt(option).getId());
        ((EditText) activity.findViewById(R.id.edtFeedback)).setText(text);
        ((SwitchCompat) activity.findViewById(R.id.toggleAllowToContact)).setChecked(allowContact);
        activity.findViewById(R.id.btnSend).performClick();
        return activity;
    }

    @Test
    public void withoutContactTheFeedbackGoesToTheServerThenTheScreenCloses() throws Exception {
        SendFeedbackActivity activity = send(1, " More please ", false);
        // Posting happens off the main thread, so the test polls up to 200 times at 50 ms for the
        // screen to finish.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        String sent = mServer.feedbacks().get(0);
        // The body is the option's text, " - ", the trimmed message, a blank line, then the app
        // name, version name and version code, ending with the device brand.
        assertTrue(sent, sent.startsWith(activity.getString(R.string.better_more_sources) + " - More please\n\nApp: com.elnovik 1.0 (1)\n"));
        assertTrue(sent, sent.endsWith("Brand: " + Build.BRAND));
    }

    @Test
    public void withContactSimplyAwesomeAndNoTextOpensAMailChooser() {
        // With contact allowed, the simply-awesome option sends even an empty message, as a SENDTO
        // mail inside a chooser.
        SendFeedbackActivity activity = send(0, "", true);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Feedback on com.elnovik 1.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body keeps the " - " separator even though the message is empty.
        assertEquals(activity.getString(R.string.simply_awesome) + " - ", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anotherOptionWithNoTextShowsTheAlertAndSendsNothing() throws Exception {
        // A message of only spaces counts as empty for option 2, so the alert shows.
        SendFeedbackActivity activity = send(2, "  ", false);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.empty_message_alert), shadowOf(alert).getMessage());
        // Waits long enough that any post would already have reached the server, then checks that
        // nothing came and the screen stays open.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertTrue(mServer.feedbacks().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theContactSwitchIsKeptForTheNextStart() {
        // The switch starts checked, and a change is kept, so the next activity starts with it
        // off.
        SwitchCompat first = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get()
                .findViewById(R.id.toggleAllowToContact);
        assertTrue(first.isChecked());
        first.setChecked(false);
        SendFeedbackActivity next = Robolectric.buildActivity(SendFeedbackActivity.class).setup().get();
        assertFalse(((SwitchCompat) next.findViewById(R.id.toggleAllowToContact)).isChecked());
    }
}
