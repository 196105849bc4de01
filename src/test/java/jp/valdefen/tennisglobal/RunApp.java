/*
 * Runs under JUnit but asserts nothing, so it passes whatever the app does. The view tree is
 * printed before teardown and the Unity log after it.
 */
package jp.valdefen.tennisglobal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Not a test: README's start command. Starts StartActivity from the launcher intent under
 * Robolectric, then prints the views of its window and each message the app sent to Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("jp.valdefen.tennisglobal", StartActivity.class.getName());
		// setup() runs create through resume and makes the window visible.
		ActivityController<StartActivity> app = Robolectric.buildActivity(StartActivity.class, launcher).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== window of " + app.get().getComponentName().flattenToShortString());
		print(app.get().getWindow().getDecorView(), "");
		// The activity is torn down before the log is read, so messages sent while pausing,
		// stopping and destroying are printed too.
		app.pause().stop().destroy();
		System.out.println("== messages sent to Unity, up to pause, stop and destroy");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			System.out.println(item.msg);
		}
	}

	private static void print(View v, String indent) {
		String id = v.getId() == View.NO_ID ? "" : " #" + v.getResources().getResourceEntryName(v.getId());
		String[] vis = {"visible", "invisible", "gone"};
		// VISIBLE, INVISIBLE and GONE are 0, 4 and 8, so dividing by 4 indexes vis; e.g. GONE
		// gives 8/4 = 2, which is "gone".
		System.out.println(indent + v.getClass().getSimpleName() + id + " (" + vis[v.getVisibility() / 4] + ")");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Walks the tree depth first, indenting two more spaces per level.
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}
}
