/*
 * Builds StartActivity with a launcher intent aimed at the app's own class and runs it from create
 * to resume. The helpers drain the main looper, poll for background results and read log lines by
 * tag. Unity messages show up as log lines under the Unity tag. controller keeps the last launched
 * activity so tests can pause, stop or destroy it.
 */
package jp.valdefen.tennisglobal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts StartActivity as the host does and reads what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<StartActivity> controller;

	protected StartActivity launch(Intent intent) {
		// setClassName makes any intent passed in start StartActivity.
		controller = Robolectric.buildActivity(StartActivity.class,
				intent.setClassName("jp.valdefen.tennisglobal", StartActivity.class.getName())).setup();
		// Drains the tasks startup posted to the main looper before a test inspects state.
		idle();
		return controller.get();
	}

	protected StartActivity launch() {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Messages sent to Unity, as "Object.method(message)". */
	protected static List<String> unity() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) out.add(item.msg);
		return out;
	}

	protected static List<String> logs(String tag) {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
		return out;
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(BooleanSupplier condition) {
		// Up to 500 rounds of 10 ms, about five seconds. Main-looper tasks run between checks, so
		// posted listener calls can fire.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		fail("condition not reached");
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	protected static void click(AlertDialog d, int which) {
		// Idling after the click lets the dialog's posted work finish.
		d.getButton(which).performClick();
		idle();
	}
}
