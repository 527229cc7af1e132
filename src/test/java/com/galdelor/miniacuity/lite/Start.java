/*
 * Prints, depth first, every visible view that has an app resource id, with its text or its
 * drawable's resource name and pixel size. print walks the decor view tree recursively and returns
 * at any view that is not visible, so nothing under a hidden or gone group is printed.
 */
package com.galdelor.miniacuity.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part: starts the launcher activity of the manifest under Robolectric and prints what
 * its window shows. Run by the README's start command; the plain test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest, so whichever activity is the launcher gets
		// shown without being named here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.create().start().resume().visible().get();
		System.out.println(launch.getComponent().getShortClassName() + " shows:");
		print(activity.getWindow().getDecorView());
	}

	static void print(View view)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		// App resource ids have 0x7f as their top byte, so framework ids and generated ids are
		// skipped, and the check for above 0 rules out NO_ID.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f)
		{
			String line = view.getResources().getResourceEntryName(view.getId());
			if (view instanceof TextView)
				line += " \"" + ((TextView)view).getText() + "\"";
			if (view instanceof ImageView && ((ImageView)view).getDrawable() != null)
				line += " drawable " + view.getResources().getResourceEntryName(shadowOf(((ImageView)view).getDrawable()).getCreatedFromResId())
						+ " " + view.getWidth() + "x" + view.getHeight() + " px";
			System.out.println("  " + line);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i));
	}
}
