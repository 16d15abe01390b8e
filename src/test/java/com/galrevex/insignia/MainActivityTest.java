/*
 * Robolectric tests that start the main screen and check its views, its one posted notification
 * and the two menu items that open other screens, then start every activity the manifest declares
 * and build its options menu. Activities are built with setup(), so create, start and resume have
 * all run before any assertion.
 */
package com.galrevex.insignia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.Menu;

import com.galrevex.insignia.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsDashboardPostsNotificationAndMenuOpensSettings() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The loop only checks that each id resolves to a view in the inflated layout; it asserts
		// nothing about the views' contents.
		for (int id : new int[] { R.id.tv_gear, R.id.tv_outTemp, R.id.tv_engTemp, R.id.tv_fuel, R.id.tv_bat,
				R.id.tv_steer_angl, R.id.swService, R.id.toggle_door, R.id.seekBar }) {
			assertNotNull(activity.findViewById(id));
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must be posted by the time setup() returns; posting a second
		// one would fail this count.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		// clickMenuItem goes through the activity's item handling, and getNextStartedActivity
		// removes the intent it returns, so each check sees only the intent from the click just
		// before it.
		shadowOf(activity).clickMenuItem(R.id.settings);
		assertEquals(AppSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.car_config);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyActivityInTheManifestOpensWithItsMenu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// The manifest must declare exactly twelve activities; adding or removing one means
		// updating this count.
		assertEquals(12, activities.length);
		for (ActivityInfo info : activities) {
			// A declared name that is not an Activity subclass makes asSubclass throw
			// ClassCastException, which fails the test.
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
			// The menu is built by hand on a fresh RoboMenu, so an exception while building it
			// fails the test; the result is not checked.
			activity.onCreateOptionsMenu(new RoboMenu(activity));
		}
	}
}
