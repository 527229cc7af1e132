/*
 * Checks the settings screen of the free build. It covers how the screen is opened for a result
 * from the main menu, how each control writes the store under its key and shows what is stored,
 * which controls are disabled, and how its buttons start the sub-screens. open replays the intent
 * the menu started, so the Settings instance stands in the same relation to the main screen as a
 * real one. The first test feeds a result back to show that changes reach the main screen on
 * return, and other test classes use open to reach the screens behind Settings.
 */
package com.galdelor.miniacuity.lite;

import static com.galdelor.miniacuity.lite.MiniAcuityTest.entry;
import static com.galdelor.miniacuity.lite.MiniAcuityTest.prefs;
import static com.galdelor.miniacuity.lite.MiniAcuityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/** Opens Settings from the main screen's menu, as a user does. */
	static Settings open(MiniAcuity main)
	{
		shadowOf(main).clickMenuItem(MiniAcuity.MenuItems.Settings.i);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Both the target class and the request code are checked, so a result fed back with this
		// intent arrives under the settings code.
		assertEquals(Settings.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MiniAcuity.SubActivities.Settings.i, started.requestCode);
		return Robolectric.buildActivity(Settings.class, started.intent).setup().get();
	}

	@Test
	public void settingsChangesReachTheMainScreenOnReturn()
	{
		MiniAcuity main = MiniAcuityTest.start();
		Settings settings = open(main);
		settings.findViewById(R.id.PicturesSetButton).performClick();
		settings.findViewById(R.id.SizeTextInvisibileToggleButton).performClick();
		settings.findViewById(R.id.ActionArrowsInvisibleToggleButton).performClick();
		// The snap list is written straight to the store, which the main screen reads again on
		// return.
		prefs().edit().putString("SnapToSizes", "20,80").commit();
		settings.finish();
		// Even a cancelled result makes the main screen reload the store and apply every change
		// made above.
		shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);

		assertTrue(entry(shown(main)).startsWith("pictures_"));
		assertEquals(View.GONE, main.findViewById(R.id.SizeText).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ActionButtons).getVisibility());
		MiniAcuityTest.press(main, R.id.DownArrow, 100);
		// With stored sizes 20 and 80, a tap down from 100 snaps to 80.
		assertEquals(80f, MiniAcuityTest.size(main), 0);
	}

	@Test
	public void imageSetButtonsStoreTheSetAndOnlyPicturesAndHotvAreEnabled()
	{
		Settings settings = open(MiniAcuityTest.start());
		// hotv is checked because the start stored it.
		assertTrue(((RadioButton)settings.findViewById(R.id.HOTVSetButton)).isChecked());
		settings.findViewById(R.id.PicturesSetButton).performClick();
		assertEquals("pictures", prefs().getString("ImageSet", null));
		assertTrue(((RadioButton)settings.findViewById(R.id.PicturesSetButton)).isChecked());
		settings.findViewById(R.id.HOTVSetButton).performClick();
		assertEquals("hotv", prefs().getString("ImageSet", null));

		// Only pictures and hotv can be chosen in the free build, matching the sets that start
		// leaves alone.
		int[] enabled = {R.id.PicturesSetButton, R.id.HOTVSetButton};
		int[] disabled = {R.id.LettersSetButton, R.id.NumbersSetButton, R.id.LandoltCSetButton, R.id.TumblingESetButton, R.id.ArrowsSetButton};
		for (int id : enabled)
			assertTrue(settings.findViewById(id).isEnabled());
		for (int id : disabled)
			assertFalse(settings.findViewById(id).isEnabled());
	}

	@Test
	public void toggleBoxesStoreUnderTheirNamesAndFreeVersionDisablesTwo()
	{
		Settings settings = open(MiniAcuityTest.start());
		settings.findViewById(R.id.InverseColorsToggleButton).performClick();
		settings.findViewById(R.id.SizeTextInvisibileToggleButton).performClick();
		// Each box stores under its view name without the ToggleButton ending.
		assertTrue(prefs().getBoolean("InverseColors", false));
		assertTrue(prefs().getBoolean("SizeTextInvisibile", false));
		settings.findViewById(R.id.InverseColorsToggleButton).performClick();
		assertFalse(prefs().getBoolean("InverseColors", true));

		// The full-screen and touch boxes are disabled in the free build, while the arrows box
		// stays enabled.
		assertFalse(settings.findViewById(R.id.FullScreenToggleButton).isEnabled());
		assertFalse(settings.findViewById(R.id.DisableTouchToggleButton).isEnabled());
		assertTrue(settings.findViewById(R.id.ActionArrowsInvisibleToggleButton).isEnabled());
		// Touch was forced off at the start, and the box shows it.
		assertTrue(((CheckBox)settings.findViewById(R.id.DisableTouchToggleButton)).isChecked());
	}

	@Test
	public void settingsShowTheStoredValuesByViewName()
	{
		prefs().edit().putString("ImageSet", "landoltc").putBoolean("ActionArrowsInvisible", true)
				.putString("VolumeUpAction", "Random_Image").commit();
		// Settings is opened here without starting the main screen, so the stored landoltc set is
		// not forced back to hotv.
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((RadioButton)settings.findViewById(R.id.LandoltCSetButton)).isChecked());
		assertFalse(((RadioButton)settings.findViewById(R.id.HOTVSetButton)).isChecked());
		assertTrue(((CheckBox)settings.findViewById(R.id.ActionArrowsInvisibleToggleButton)).isChecked());
		assertFalse(((CheckBox)settings.findViewById(R.id.InverseColorsToggleButton)).isChecked());
		// Random_Image sits at position 7 of the spinner's list.
		assertEquals(7, ((Spinner)settings.findViewById(R.id.VolumeUpAction)).getSelectedItemPosition());
	}

	@Test
	public void hardwareSpinnersShowActionsAndStoreTheirNames()
	{
		MiniAcuity main = MiniAcuityTest.start();
		Settings settings = open(main);
		Spinner volumeUp = settings.findViewById(R.id.VolumeUpAction);
		// The spinner shows names with spaces and stores them with underscores: item 3 is Next
		// Image, stored as Next_Image.
		assertEquals("Next Image", volumeUp.getAdapter().getItem(3));
		volumeUp.setSelection(3);
		// Idling the main looper lets any posted selection callback run before the store is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Next_Image", prefs().getString("VolumeUpAction", null));

		int image = shown(main);
		// The main screen, still running, picks up the new action on the next key press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(image != shown(main));

		assertTrue(volumeUp.isEnabled());
		// Only the volume-up spinner is enabled in the free build.
		assertFalse(settings.findViewById(R.id.VolumeDownAction).isEnabled());
		assertFalse(settings.findViewById(R.id.CameraAction).isEnabled());
	}

	@Test
	public void screenButtonsOpenSnapSizesCalibrateAndAbout()
	{
		Settings settings = open(MiniAcuityTest.start());
		int[] buttons = {R.id.SnapSizesScreenButton, R.id.CalibrateScreenButton, R.id.AboutScreenButton};
		Class<?>[] screens = {ConfigSnapSizes.class, ConfigCalibrate.class, AboutScreen.class};
		for (int i = 0; i < buttons.length; i++)
		{
			settings.findViewById(buttons[i]).performClick();
			// Each button starts its screen as a plain activity, read back in the same order as
			// the arrays.
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
