/*
 * Exercises the main viewing screen of the free build and its image pools, through views, the
 * options menu, key events and the "MyPrefs" store. The shared helpers here read the store, build
 * the main activity, and identify the shown image by the resource id its drawable came from. Tests
 * therefore compare images by id and check which set an image belongs to by its resource-name
 * prefix. Because Robolectric gives each test a fresh store, a test that needs other settings
 * writes them before calling start.
 */
package com.galdelor.miniacuity.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MiniAcuityTest
{
	static SharedPreferences prefs()
	{
		// The store is read through the application context, so it is the same store the
		// activities write.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	static MiniAcuity start()
	{
		return Robolectric.buildActivity(MiniAcuity.class).setup().get();
	}

	static int shown(Activity main)
	{
		// Robolectric records the resource a drawable was loaded from, which lets tests tell
		// images apart without comparing pixels.
		return shadowOf(((ImageView)main.findViewById(R.id.TheImage)).getDrawable()).getCreatedFromResId();
	}

	static String entry(int drawable)
	{
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(drawable);
	}

	static float size(Activity main)
	{
		return Float.parseFloat(((TextView)main.findViewById(R.id.SizeText)).getText().toString());
	}

	/**
	 * Presses the view, waits, then lets go; the main looper runs what falls due meanwhile, and
	 * after the release until a held button's repeat has lapsed.
	 */
	static void press(Activity main, int id, long millis)
	{
		View button = main.findViewById(id);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling the main looper for the hold time lets posted repeat steps run; without it, a
		// long press would act like a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		// The release carries the down time plus the hold, so the event times match a real press
		// of that length.
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static String alert()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void startShowsHotvImageAtCalibratedSizeAndStoresDefaults()
	{
		MiniAcuity main = start();
		// The free build starts on the hotv set whatever is stored.
		assertTrue(entry(shown(main)).startsWith("hotv_"));
		ImageView image = main.findViewById(R.id.TheImage);
		// 270 px is size 100 times the default base pixel size of 2.7, which the start writes to
		// the store along with the other defaults checked below.
		assertEquals(270, image.getLayoutParams().width);
		assertEquals(270, image.getLayoutParams().height);
		assertEquals("100.0", ((TextView)main.findViewById(R.id.SizeText)).getText().toString());
		assertEquals(2.7f, prefs().getFloat("BasePixelSizeX", 0), 0.001f);
		assertEquals(2.7f, prefs().getFloat("BasePixelSizeY", 0), 0.001f);
		assertEquals("5,6.5,7.5,10,12.5,15,20,25,35,50,100", prefs().getString("SnapToSizes", null));
		assertEquals("hotv", prefs().getString("ImageSet", null));
		assertTrue(prefs().getBoolean("DisableTouch", false));
	}

	@Test
	public void freeVersionForcesHotvAndTouchOffButKeepsPictures()
	{
		// A stored letters set and touch turned on are overwritten at start, but pictures survives
		// a second start, so only some sets are forced back to hotv.
		prefs().edit().putString("ImageSet", "letters").putBoolean("DisableTouch", false).commit();
		MiniAcuity main = start();
		assertEquals("hotv", prefs().getString("ImageSet", null));
		assertTrue(entry(shown(main)).startsWith("hotv_"));
		assertTrue(prefs().getBoolean("DisableTouch", false));

		prefs().edit().putString("ImageSet", "pictures").commit();
		assertTrue(entry(shown(start())).startsWith("pictures_"));
		assertEquals("pictures", prefs().getString("ImageSet", null));
	}

	@Test
	public void leftAndRightStepThroughHistoryAndAddNewImagesPastTheEnds()
	{
		MiniAcuity main = start();
		int first = shown(main);
		// Right past the end of the history adds a new image, and left returns to the earlier one.
		press(main, R.id.RightArrow, 50);
		int second = shown(main);
		assertNotEquals(first, second);
		press(main, R.id.LeftArrow, 50);
		assertEquals(first, shown(main));
		// Left past the start also adds a new image, this time before the first; right then walks
		// back through first and second without adding.
		press(main, R.id.LeftArrow, 50);
		int before = shown(main);
		assertNotEquals(first, before);
		press(main, R.id.RightArrow, 50);
		assertEquals(first, shown(main));
		press(main, R.id.RightArrow, 50);
		assertEquals(second, shown(main));
		// Each newly added image differs from the one before it, checked twenty times.
		for (int i = 0; i < 20; i++)
		{
			int current = shown(main);
			press(main, R.id.RightArrow, 50);
			assertNotEquals(current, shown(main));
		}
	}

	@Test
	public void upAndDownSnapOnTapAndStepWhileHeld()
	{
		MiniAcuity main = start();
		// A tap snaps to the next stored size: 100 down to 50, then down to 35, then up back to
		// 50.
		press(main, R.id.DownArrow, 100);
		assertEquals(50f, size(main), 0);
		press(main, R.id.DownArrow, 100);
		assertEquals(35f, size(main), 0);
		press(main, R.id.UpArrow, 100);
		assertEquals(50f, size(main), 0);
		// Held: the first step after 333 ms, then one every 100 ms; the release does not snap.
		press(main, R.id.UpArrow, 580);
		// A 580 ms hold allows steps at 333, 433 and 533 ms, so 50 becomes 53.
		assertEquals(53f, size(main), 0);
		// A 380 ms hold allows one step at 333 ms, so 53 becomes 52, and the image is 52 times
		// 2.7, about 140 px.
		press(main, R.id.DownArrow, 380);
		assertEquals(52f, size(main), 0);
		assertEquals(52 * 2.7f, ((ImageView)main.findViewById(R.id.TheImage)).getLayoutParams().width, 1);

		int image = shown(main);
		// The diagonal arrows snap like the plain ones and also change the image: 52 snaps up to
		// 100, then down to 50.
		press(main, R.id.UpRightArrow, 50);
		assertEquals(100f, size(main), 0);
		assertNotEquals(image, shown(main));
		image = shown(main);
		press(main, R.id.DownRightArrow, 50);
		assertEquals(50f, size(main), 0);
		assertNotEquals(image, shown(main));
	}

	@Test
	public void sizeClampsAndSnapsStopAtTheEnds()
	{
		MiniAcuity main = start();
		press(main, R.id.UpArrow, 100);
		assertEquals(100f, size(main), 0);
		// Held for 840 ms, six steps fall due, yet the size stays at the top value of 100.
		press(main, R.id.UpArrow, 840);
		assertEquals(100f, size(main), 0);
		// From 100, ten taps pass down the eleven stored sizes to 5, and the last two leave it at
		// 5.
		for (int i = 0; i < 12; i++)
			press(main, R.id.DownArrow, 100);
		assertEquals(5f, size(main), 0);
		// Held for 1340 ms, eleven steps fall due; five take 5 down to 0 and the rest stop there,
		// giving a zero-width image.
		press(main, R.id.DownArrow, 1340);
		assertEquals(0f, size(main), 0);
		assertEquals(0, ((ImageView)main.findViewById(R.id.TheImage)).getLayoutParams().width);
		// A tap up from 0 snaps to the smallest stored size, 5.
		press(main, R.id.UpArrow, 100);
		assertEquals(5f, size(main), 0);
	}

	@Test
	public void touchOnImageAreaIsOffInFreeVersion()
	{
		MiniAcuity main = start();
		View area = main.findViewById(R.id.MainContainer);
		long down = SystemClock.uptimeMillis();
		// With touch forced off the area does not take the down event, so the drag that follows
		// leaves the size at 100.
		assertFalse(area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0)));
		area.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 100, 0, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 100, 0, 0));
		assertEquals(100f, size(main), 0);
	}

	@Test
	public void toggleInverseMenuInvertsColoursAndShowsState()
	{
		MiniAcuity main = start();
		RoboMenu menu = new RoboMenu(main);
		// The menu is built and prepared by hand on a RoboMenu, and the titles are read again
		// after each prepare.
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertEquals("Toggle Inverse (Normal)", menu.findItem(MiniAcuity.MenuItems.Inverse.i).getTitle().toString());
		assertTrue(shadowOf(main).clickMenuItem(MiniAcuity.MenuItems.Inverse.i));
		main.onPrepareOptionsMenu(menu);
		assertEquals("Toggle Inverse (Inverted)", menu.findItem(MiniAcuity.MenuItems.Inverse.i).getTitle().toString());
		// Inverted mode paints the container black and sets a colour filter on the image; toggling
		// back restores white and removes the filter.
		assertEquals(Color.BLACK, ((ColorDrawable)main.findViewById(R.id.MainContainer).getBackground()).getColor());
		assertTrue(((ImageView)main.findViewById(R.id.TheImage)).getColorFilter() != null);
		shadowOf(main).clickMenuItem(MiniAcuity.MenuItems.Inverse.i);
		main.onPrepareOptionsMenu(menu);
		assertEquals("Toggle Inverse (Normal)", menu.findItem(MiniAcuity.MenuItems.Inverse.i).getTitle().toString());
		assertEquals(Color.WHITE, ((ColorDrawable)main.findViewById(R.id.MainContainer).getBackground()).getColor());
		assertNull(((ImageView)main.findViewById(R.id.TheImage)).getColorFilter());
	}

	@Test
	public void fullScreenOnShowsFreeVersionAlertAndOffWorks()
	{
		MiniAcuity main = start();
		// In the free build, asking for full screen shows an alert and leaves the window flag
		// clear.
		shadowOf(main).clickMenuItem(MiniAcuity.MenuItems.FullScreen.i);
		assertEquals(main.getString(R.string.FreeVersion_Full_Screen), alert());
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertEquals("Toggle Full Screen (Off)", menu.findItem(MiniAcuity.MenuItems.FullScreen.i).getTitle().toString());

		// The flag is set by hand here, so that SetFullScreen(false) is seen to clear it.
		main.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		main.SetFullScreen(false);
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void selectImageIsGoneInFreeVersionButPickImageReturnsTheTappedImage()
	{
		prefs().edit().putString("VolumeUpAction", "Select_Image").commit();
		MiniAcuity main = start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The free menu omits the pick item and holds three entries, and a volume key set to
		// select an image starts no activity.
		assertNull(menu.findItem(MiniAcuity.MenuItems.PickImage.i));
		assertEquals(3, menu.size());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(shadowOf(main).getNextStartedActivity());

		// The picker still works when opened directly: the view with id 2 shows pool entry 2.
		PickImage pick = Robolectric.buildActivity(PickImage.class).setup().get();
		Integer[] pool = GenerateImagePool.GetPool("hotv", main.getResources());
		assertEquals(pool[2].intValue(), shadowOf(((ImageView)pick.findViewById(2)).getDrawable()).getCreatedFromResId());
		pick.findViewById(2).performClick();
		assertTrue(pick.isFinishing());
		// Tapping that view finishes with result code 3, the index plus one; passing that code to
		// the main screen shows pool entry 2.
		assertEquals(3, shadowOf(pick).getResultCode());
		main.onActivityResult(MiniAcuity.SubActivities.PickImage.i, shadowOf(pick).getResultCode(), null);
		assertEquals(pool[2].intValue(), shown(main));

		// On a 1280 by 800 dp screen, views 0 and 3 share one parent.
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
		pick = Robolectric.buildActivity(PickImage.class).setup().get();
		assertEquals(pick.findViewById(0).getParent(), pick.findViewById(3).getParent());
	}

	@Test
	public void historyAfterUseImageDropsLaterEntries()
	{
		MiniAcuity main = start();
		int first = shown(main);
		press(main, R.id.RightArrow, 50);
		press(main, R.id.RightArrow, 50);
		press(main, R.id.LeftArrow, 50);
		press(main, R.id.LeftArrow, 50);
		// Back at the first of three entries, picking with code 1 shows pool entry 0 and drops the
		// two later entries, which leaves the list at two.
		main.onActivityResult(MiniAcuity.SubActivities.PickImage.i, 1, null);
		assertEquals(main.ImagePool[0].intValue(), shown(main));
		assertEquals(2, main.ImageList.size());
		press(main, R.id.LeftArrow, 50);
		assertEquals(first, shown(main));
		// Code 0 picks nothing, so the image stays.
		main.onActivityResult(MiniAcuity.SubActivities.PickImage.i, 0, null);
		assertEquals(first, shown(main));
	}

	@Test
	public void volumeUpRunsItsActionAndOtherKeysAreIgnoredInFreeVersion()
	{
		prefs().edit().putString("VolumeUpAction", "Next_Smaller").putString("VolumeDownAction", "Next_Smaller")
				.putString("CameraAction", "Next_Smaller").commit();
		MiniAcuity main = start();
		// Only the volume-up key acts in the free build: it snaps 100 down to 50, while
		// volume-down and camera, set to the same action, change nothing.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(50f, size(main), 0);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		assertEquals(50f, size(main), 0);

		// The action is read from the store when the key is pressed, so a change made after start
		// takes effect at once.
		prefs().edit().putString("VolumeUpAction", "Toggle_Invert").commit();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(main.InvertState);
	}

	@Test
	public void keyReleaseIsConsumedOnlyWhenItsKeyHasAnAction()
	{
		prefs().edit().putString("VolumeUpAction", "No_Action").putString("VolumeDownAction", "Next_Image").commit();
		MiniAcuity main = start();
		// The release of a key set to No_Action is not consumed, while the release of a key that
		// has an action is consumed.
		assertFalse(main.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void everySetGivesItsFullPoolByPrefix()
	{
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		String[] sets = {"letters", "numbers", "landoltc", "tumblinge", "pictures", "arrows", "hotv"};
		// Expected pool sizes, in the same order as the set names.
		int[] sizes = {14, 9, 4, 4, 6, 4, 4};
		for (int i = 0; i < sets.length; i++)
		{
			Integer[] pool = GenerateImagePool.GetPool(sets[i], res);
			assertEquals(sets[i], sizes[i], pool.length);
			for (Integer id : pool)
				assertTrue(sets[i], entry(id).startsWith(sets[i] + "_"));
		}
		// A name that is not one of the sets yields an empty pool, even though it begins with a
		// set's name.
		assertEquals(0, GenerateImagePool.GetPool("hotv_h", res).length);
	}
}
