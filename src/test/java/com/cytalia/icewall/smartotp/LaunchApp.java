/*
 * Robolectric test that starts the app as a launcher would: it asks the package manager for the
 * activity that answers MAIN/LAUNCHER in this package, builds it through its lifecycle, and prints
 * the action bar title, each entry of the standard list view, the entry count and the footer text.
 */
package com.cytalia.icewall.smartotp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start of the app on this host: Robolectric stands in for Android. Finds the launcher activity
 * through the package manager, starts it and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(BuildConfig.APPLICATION_ID);
		// Takes the first match; with no launcher activity, get(0) throws and the test fails.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		// Makes the intent explicit, so the activity receives the same intent a real launch would
		// give it.
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		// asSubclass throws ClassCastException if the resolved class is not an Activity.
		Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, main).setup().get();

		System.out.println("== " + activity.getActionBar().getTitle() + " ==");
		// android.R.id.list is the id a ListActivity-style screen uses for its list.
		ListView list = activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
		}
		System.out.println("  (" + list.getAdapter().getCount() + " accounts)");
		System.out.println("-- " + ((TextView) activity.findViewById(R.id.footer_menu)).getText() + " --");
	}
}
