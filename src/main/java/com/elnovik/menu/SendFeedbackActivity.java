/*
 * Collects a feedback choice and optional text, then delivers it either to a server through
 * SendFeedbackTask or through a mail chooser, depending on the contact switch. The send button
 * runs send, which checks the input, hides the keyboard, routes the message through sendFeedback
 * and logs the chosen option to Flurry. Leaving by back or home logs a did-not-send event instead.
 * The switch state is kept in SharedPreference under "toggleAllowToContact". The
 * isMailClientOpened flag, set in onStop and cleared in onPause, decides whether returning from
 * the mail chooser closes this screen.
 */
package com.elnovik.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.elnovik.ActionBarFragmentActivity;
import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;
import com.elnovik.font.RadioButtonPlus;
import com.elnovik.tasks.SendFeedbackTask;
import com.elnovik.utilities.SharedPreference;

import java.util.HashMap;
import java.util.Map;

public class SendFeedbackActivity extends ActionBarFragmentActivity {

	private ElnoVikApplication mApplication;
	private RelativeLayout relFeedbackMainView;
	/**
	 * True only once the activity has been stopped since its last pause; onActivityResult closes
	 * the screen only while it is still true.
	 */
	private boolean isMailClientOpened;
	private EditText edtFeedback;
	private SwitchCompat toggleAllowToContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApplication = ElnoVikApplication.getinstance();
		setContentView(R.layout.fragment_sendfeedback);
		setUpActionBarFeedback();
		initComponents();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back leaves without sending.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendFlurryEventUserDidNotSendFeedback();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initComponents() {
		edtFeedback = (EditText) findViewById(R.id.edtFeedback);
		relFeedbackMainView = (RelativeLayout) findViewById(R.id.relFeedbackMainView);
		toggleAllowToContact = (SwitchCompat) findViewById(R.id.toggleAllowToContact);

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setAllCaps(true);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				send();
			}
		});

		// With no stored value the switch starts on, so a first send goes by mail.
		boolean isAllowedToContact = SharedPreference.readBoolean(
				"toggleAllowToContact", true);
		toggleAllowToContact.setChecked(isAllowedToContact);

		toggleAllowToContact
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreference.writeBoolean(
								"toggleAllowToContact",
								isChecked);
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home both goes back and logs a did-not-send event; every item returns true, so other
		// items are consumed without any action.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			sendFlurryEventUserDidNotSendFeedback();
		}
		return true;
	}

	private void sendFlurryEventUserDidNotSendFeedback() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("UsersChoice", "UserDidNotSend");
		FlurryAgent.logEvent("User tapped on send feedback", params);
	}

	private void send() {
		RadioGroup radioGroupFeedback = (RadioGroup) findViewById(R.id.radioGroupFeedback);
		String text = edtFeedback.getText().toString().trim();

		// The "simply awesome" option alone is enough to send; any other option needs text that is
		// not blank after trimming, so an other option with "   " shows the empty-message alert.
		if (radioGroupFeedback.getCheckedRadioButtonId() == R.id.chkboxSimplyAwesome
				|| text.length() != 0) {

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edtFeedback.getWindowToken(), 0);

			sendFeedback(text);

			RadioButtonPlus checkedButton = (RadioButtonPlus) findViewById(radioGroupFeedback
					.getCheckedRadioButtonId());
			Map<String, String> params = new HashMap<String, String>();
			params.put("UsersChoice", (String) checkedButton.getText());
			FlurryAgent.logEvent("User tapped on send feedback", params);

		} else {
			showNoContentAlert();
		}
	}

	private void showNoContentAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.oopss).setMessage(R.string.empty_message_alert)
				.setPositiveButton(R.string.ok, null).setCancelable(true)
				.create().show();
	}

	private void sendFeedback(String text) {
		PackageInfo pi = mApplication.getPackageInfo();
		// The checked option's label and the typed text are joined with " - ", so a label "Bug"
		// with text "crash" gives "Bug - crash".
		String feedbackText = getFeedbackText() + " - " + text;

		// Switch off sends straight to the server; switch on opens a mail client instead.
		if (!toggleAllowToContact.isChecked()) {
			sendReportByServer(pi, feedbackText);
		} else {
			// Any exception while building or starting the mail chooser is printed and swallowed,
			// leaving the screen open.
			try {
				sendReportByMail(pi, feedbackText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getFeedbackText() {
		RadioGroup radioGroupFeedback = (RadioGroup) findViewById(R.id.radioGroupFeedback);
		return ((RadioButton) findViewById(radioGroupFeedback
				.getCheckedRadioButtonId())).getText().toString();
	}

	private void sendReportByServer(PackageInfo pi, String text) {

		String msgFormat = getResources().getString(
				R.string.send_feedback_by_server_msg);
		// Arguments are, in order: feedback text, package name, version name, version code, model,
		// OS release, manufacturer, device and brand; the format resource must consume them in
		// this order.
		String message = String.format(msgFormat, text, pi.packageName,
				pi.versionName, pi.versionCode, Build.MODEL, Build.VERSION.RELEASE,
				Build.MANUFACTURER, Build.DEVICE, Build.BRAND);

		SendFeedbackTask sendFeedbackTask = new SendFeedbackTask(this,
				new SendFeedbackTask.SendFeedbackResult() {
					@Override
					public void onReceiveResult(String strResponse) {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.feedback_sent),
								Toast.LENGTH_LONG).show();
						// The screen closes only on success; onReceiveError is empty, so on
						// failure the user stays here and can send again.
						finish();
					}

					@Override
					public void onReceiveError() {
					}
				});
		sendFeedbackTask.execute(message);
	}

	private void sendReportByMail(PackageInfo pi, String text) {
		String msgFormat = getResources()
				.getString(R.string.send_feedback_by_mail_msg);
		// The subject carries the package name and version name, while the body holds the feedback
		// text.
		String title = String.format(msgFormat, pi.packageName, pi.versionName);

		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.setData(Uri.parse("mailto:support@feedback.example"));
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// Request code 100 must match the check in onActivityResult for the screen to close after
		// mailing.
		startActivityForResult(
				Intent.createChooser(
						intent,
						getApplicationContext().getResources().getString(
								R.string.send_feedback_intent)), 100);

	}

	@Override
	protected void onPause() {
		isMailClientOpened = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
		isMailClientOpened = true;
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes, or results that arrive while isMailClientOpened is
		// false, leave the activity running.
		if (requestCode == 100 && isMailClientOpened) {
			finish();
		}
	}
}
