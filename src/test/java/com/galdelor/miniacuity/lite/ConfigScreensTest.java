/*
 * Drives the snap-size list, the calibration box and the About screen through their views under
 * Robolectric, checking what they show and what lands in the "MyPrefs" store read through
 * MiniAcuityTest.prefs. snapSizes starts the main screen first so the store holds its defaults,
 * then opens the list screen, and add types into the entry field and clicks the add button. touch
 * sends one raw motion event to the calibration area, so every drag is a DOWN, then MOVEs, then an
 * UP, in that order. Refusals are read back as the title of the latest alert dialog.
 */
package com.galdelor.miniacuity.lite;

import static com.galdelor.miniacuity.lite.MiniAcuityTest.alert;
import static com.galdelor.miniacuity.lite.MiniAcuityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreensTest
{
	static ConfigSnapSizes snapSizes()
	{
		// Starting the main screen first stores the default list of eleven sizes, which the list
		// screen then loads.
		MiniAcuityTest.start();
		return Robolectric.buildActivity(ConfigSnapSizes.class).setup().get();
	}

	static void add(ConfigSnapSizes screen, String text)
	{
		((TextView)screen.findViewById(R.id.AddSnapSizeText)).setText(text);
		screen.findViewById(R.id.AddSnapSizeButton).performClick();
	}

	@Test
	public void snapSizesListAddsInOrderAndDeletesOnLongPress()
	{
		ConfigSnapSizes screen = snapSizes();
		LinearLayout list = screen.findViewById(R.id.SnapSizeList);
		assertEquals(11, list.getChildCount());
		assertEquals("5.0", ((TextView)list.getChildAt(0)).getText().toString());
		// Adding 8 lands at index 3, after 5, 6.5 and 7.5, so the list is kept sorted. Once the
		// screen rewrites the stored string, every entry carries a decimal, and the field is
		// cleared.
		add(screen, "8");
		assertEquals("8.0", ((TextView)list.getChildAt(3)).getText().toString());
		assertEquals("5.0,6.5,7.5,8.0,10.0,12.5,15.0,20.0,25.0,35.0,50.0,100.0", prefs().getString("SnapToSizes", null));
		assertEquals("", ((TextView)screen.findViewById(R.id.AddSnapSizeText)).getText().toString());

		TextView field = screen.findViewById(R.id.AddSnapSizeText);
		field.setText("60");
		// Releasing Enter in the field adds the value just as the button does; 60 sorts in before
		// 100, at index 11.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("60.0", ((TextView)list.getChildAt(11)).getText().toString());

		// A long press removes that row: the count drops from 13 back to 12, and 5.0 leaves the
		// stored string.
		list.getChildAt(0).performLongClick();
		assertEquals(12, list.getChildCount());
		assertEquals("6.5,7.5,8.0,10.0,12.5,15.0,20.0,25.0,35.0,50.0,60.0,100.0", prefs().getString("SnapToSizes", null));
	}

	@Test
	public void snapSizesRefuseBadValuesAndKeepTheLastOne()
	{
		ConfigSnapSizes screen = snapSizes();
		// Text that is not a number, a value above 100 and a value below 0 are all refused; after
		// the loop, accepting 0 shows that the lower bound is inclusive.
		String[] bad = {"abc", "100.5", "-1"};
		for (String text : bad)
		{
			add(screen, text);
			assertEquals(screen.getString(R.string.SnapSizes_Invalid_Value), alert());
		}
		add(screen, "10");
		assertEquals(screen.getString(R.string.SnapSizes_Duplicate_Value), alert());
		add(screen, "0");
		add(screen, "100.0");
		// 100.0 counts as a duplicate of the stored 100, so values are compared as numbers, not as
		// text.
		assertEquals(screen.getString(R.string.SnapSizes_Duplicate_Value), alert());
		assertEquals("0.0,5.0,6.5,7.5,10.0,12.5,15.0,20.0,25.0,35.0,50.0,100.0", prefs().getString("SnapToSizes", null));

		// With a single stored size the long press is refused, so the list never drops below one
		// entry.
		prefs().edit().putString("SnapToSizes", "12.5").commit();
		screen = Robolectric.buildActivity(ConfigSnapSizes.class).setup().get();
		LinearLayout list = screen.findViewById(R.id.SnapSizeList);
		list.getChildAt(0).performLongClick();
		assertEquals(screen.getString(R.string.SnapSizes_Minimum_Num), alert());
		assertEquals(1, list.getChildCount());
		assertEquals("12.5", prefs().getString("SnapToSizes", null));
	}

	static void touch(View view, int action, float x, float y)
	{
		// Down time and event time are both the current uptime, and x and y are in the touched
		// view's own coordinates.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void calibrateDragsEdgesResetsAndStoresOnLeaving()
	{
		MiniAcuity main = MiniAcuityTest.start();
		Settings settings = SettingsTest.open(main);
		settings.findViewById(R.id.CalibrateScreenButton).performClick();
		// The intent that the Settings button started is replayed, so the calibration screen opens
		// as it would from the menu.
		ActivityController<ConfigCalibrate> controller = Robolectric.buildActivity(ConfigCalibrate.class, shadowOf(settings).getNextStartedActivity()).setup();
		ConfigCalibrate screen = controller.get();
		View area = screen.findViewById(R.id.MainContainer);
		View box = screen.findViewById(R.id.SizingBox);
		// 270 px is the default 2.7 per unit times the full size of 100.
		assertEquals(270, box.getLayoutParams().width);
		float right = box.getLeft() + 270, bottom = box.getTop() + 270;
		// Grabbing 4 px inside the bottom-right corner takes both edges, so a move of +30 across
		// and -20 down gives 300 by 250.
		touch(area, MotionEvent.ACTION_DOWN, right - 4, bottom - 4);
		touch(area, MotionEvent.ACTION_MOVE, right + 26, bottom - 24);
		assertEquals(300, box.getLayoutParams().width);
		assertEquals(250, box.getLayoutParams().height);
		touch(area, MotionEvent.ACTION_UP, right + 26, bottom - 24);

		screen.findViewById(R.id.ResetToDefault).performClick();
		assertEquals(270, box.getLayoutParams().width);
		// At 10 px below the top only the right edge is near, so this drag widens the box to 300
		// and leaves the height at 270.
		touch(area, MotionEvent.ACTION_DOWN, right - 4, 10 + box.getTop());
		touch(area, MotionEvent.ACTION_UP, right + 26, 10 + box.getTop());
		// Pausing and stopping stores the box divided by 100: 300 gives 3.0 across and 270 gives
		// 2.7 down.
		controller.pause().stop();
		assertEquals(3.0f, prefs().getFloat("BasePixelSizeX", 0), 0.001f);
		assertEquals(2.7f, prefs().getFloat("BasePixelSizeY", 0), 0.001f);

		// Returning from Settings makes the main screen reload the store, so the image at size 100
		// becomes 300 by 270.
		shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(300, main.findViewById(R.id.TheImage).getLayoutParams().width);
		assertEquals(270, main.findViewById(R.id.TheImage).getLayoutParams().height);
	}

	@Test
	public void calibrateGrabsAnEdgeOnlyWithinItsBand()
	{
		MiniAcuityTest.start();
		ConfigCalibrate screen = Robolectric.buildActivity(ConfigCalibrate.class).setup().get();
		View area = screen.findViewById(R.id.MainContainer);
		View box = screen.findViewById(R.id.SizingBox);
		float right = box.getLeft() + 270, bottom = box.getTop() + 270;
		// Points 17 px inside the corner and 1 px beyond it both miss the edges, so a 40 px drag
		// from either changes nothing.
		float[][] outside = {{right - 17, bottom - 17}, {right + 1, bottom + 1}};
		for (float[] at : outside)
		{
			touch(area, MotionEvent.ACTION_DOWN, at[0], at[1]);
			touch(area, MotionEvent.ACTION_MOVE, at[0] + 40, at[1] + 40);
			assertEquals(270, box.getLayoutParams().width);
			assertEquals(270, box.getLayoutParams().height);
		}
		// A point 15 px inside the right edge but 40 px above the bottom grabs only the right
		// edge: +40 across makes 310, and the height stays.
		touch(area, MotionEvent.ACTION_DOWN, right - 15, bottom - 40);
		touch(area, MotionEvent.ACTION_MOVE, right + 25, bottom);
		assertEquals(310, box.getLayoutParams().width);
		assertEquals(270, box.getLayoutParams().height);
	}

	@Test
	public void aboutShowsTappableLinksAndTheFreeVersionNotice()
	{
		AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.FreeVersion).getVisibility());
		int[] links = {R.id.Link1, R.id.Link2, R.id.Link3, R.id.Link4, R.id.Link5};
		for (int id : links)
		{
			TextView link = about.findViewById(id);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
			URLSpan[] spans = ((Spanned)link.getText()).getSpans(0, link.getText().length(), URLSpan.class);
			assertEquals(1, spans.length);
			// Clicking each link's single span must start a VIEW intent for exactly that span's
			// URL.
			spans[0].onClick(link);
			Intent opened = shadowOf(about).getNextStartedActivity();
			assertNotNull(opened);
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals(Uri.parse(spans[0].getURL()), opened.getData());
		}
	}
}
