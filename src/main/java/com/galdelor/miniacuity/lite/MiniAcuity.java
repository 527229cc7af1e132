/*
 * Shows one image from a chosen image set at an adjustable size and lets the user step through
 * images and sizes with on-screen arrow buttons, touch drags and flicks, hardware keys and the
 * options menu. ImageList holds a browsing history of drawable IDs, and CurrentImage is the cursor
 * into it. SetImage is the single place that moves that cursor and shows the image. Every size
 * change passes through SetSize, which clamps the size and scales the base pixel sizes read from
 * preferences. InitializeFromSettings reads the "MyPrefs" store at creation and again when the
 * Settings screen returns, and PickImage reports its choice back through its result code.
 */
package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.Vector;

public class MiniAcuity extends Activity
{
	/**
	 * True when the package holding GenerateImagePool contains "lite" in any letter case. This
	 * flag gates full screen, image sets, touch, hardware keys and image picking.
	 */
	boolean IsFreeVersion = GenerateImagePool.class.getPackage().getName().toLowerCase().indexOf("lite") != -1;
	
	ImageView TheImage;
	
	Integer[] ImagePool;
	/**
	 * Browsing history of drawable IDs; CurrentImage indexes the entry on screen.
	 */
	Vector<Integer> ImageList = new Vector<Integer>();
	enum ChooseImage { Previous, Next, Random, UseImage }
	int CurrentImage;
	Random rand = new Random();
	String SetName;
	
	/**
	 * Base sizes are pixels per size unit. The TouchStart values record the image size and finger
	 * position at ACTION_DOWN for drag and flick handling.
	 */
	float BasePixelSizeX, BasePixelSizeY, TouchStartSize, TouchStartX, TouchStartY;
	float ImageSize = 100.0f;
	/**
	 * Snap sizes parsed from preferences and walked in stored order by SetNextPredefinedSize.
	 */
	float[] SnapToSizes;
	TextView SizeText;
	boolean DisableTouch;
	
	boolean InvertState, FullScreenState;
	View MainContainer, ActionButtons;
	final int[] ButtonIDs = {R.id.LeftArrow, R.id.RightArrow, R.id.UpArrow, R.id.DownArrow, R.id.UpRightArrow, R.id.DownRightArrow,};
	
	Handler ButtonHandler = new Handler();
	/**
	 * 1 while Up is held, -1 while Down is held, 0 otherwise; the repeating runnable stops once it
	 * sees 0.
	 */
	int ButtonDirection = 0;
	/**
	 * Shared by all six arrow buttons, which it tells apart by view ID. It always returns true, so
	 * each button receives the whole press through release.
	 */
	private View.OnTouchListener ButtonTouch = new View.OnTouchListener()
	{		
		public boolean onTouch(View v, MotionEvent event) 
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN && (v.getId() == R.id.UpArrow || v.getId() == R.id.DownArrow))
			{
				ButtonDirection = (v.getId() == R.id.UpArrow) ? 1 : -1;
				// Holding Up or Down waits 333 ms, then changes the size by 1 every 100 ms until
				// release sets ButtonDirection to 0. A repeat left pending by an earlier tap is dropped first.
				ButtonHandler.removeCallbacksAndMessages(null);
				ButtonHandler.postDelayed(new Runnable() { public void run() {
					if(ButtonDirection != 0) { SetSize(ImageSize + ButtonDirection); ButtonHandler.postDelayed(this, 100); } } }, 333);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				// Left and Right act on release rather than press, so one tap moves exactly one
				// image.
				if(v.getId() == R.id.LeftArrow || v.getId() == R.id.RightArrow)
					SetImage((v.getId() == R.id.LeftArrow) ? ChooseImage.Previous : ChooseImage.Next);
				else if(v.getId() == R.id.UpRightArrow || v.getId() == R.id.DownRightArrow)
				{
					// The diagonal arrows step to the next snap size and advance to the next image
					// in one tap.
					SetNextPredefinedSize(v.getId() == R.id.UpRightArrow);
					SetImage(ChooseImage.Next);
				}
				else
				{
					ButtonDirection = 0;
					// A press shorter than the 333 ms repeat delay never started repeating, so it
					// counts as a tap and snaps to the next preset size instead.
					if(event.getEventTime()-event.getDownTime() < 333)
						SetNextPredefinedSize(v.getId() == R.id.UpArrow);
				}
			}
			return true;
		}
	};
	
	private View.OnTouchListener MainTouch = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event) 
		{
			// Time since the finger went down; below 333 ms the gesture is still treated as a
			// possible flick, above it as a drag.
			boolean IsFlicking = event.getEventTime()-event.getDownTime() < 333;
			if(!DisableTouch)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					TouchStartSize = ImageSize;
					TouchStartX = event.getX(); TouchStartY = event.getY();
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE && !IsFlicking)
				{
					float Move = TouchStartY-event.getY();
					// Dragging up grows the image by one unit per 3 px from the size at
					// touch-down. The cast applies to Move before the division, so a 10.7 px move
					// gives 10/3 = 3 units.
					SetSize(TouchStartSize + (int)Move/3);					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP && IsFlicking)
				{
					float XMove = event.getX()-TouchStartX;
					float YMove = event.getY()-TouchStartY;
					// Mostly horizontal flicks change image, with leftward going back; mostly
					// vertical ones snap the size, with upward growing it. Equal moves, as in a
					// tap with no movement, do nothing.
					if(Math.abs(XMove) > Math.abs(YMove))
						SetImage((XMove < 0) ? ChooseImage.Previous : ChooseImage.Next);
					else if(XMove != YMove)
						SetNextPredefinedSize(YMove < 0);
				}
			}		
			// With touch disabled the events are left unconsumed.
			return (!DisableTouch);
		}
	};
		
	public void SetImage(ChooseImage Choose)
	{
		SetImage(Choose, 0);
	}
	/**
	 * Previous or Next inside the history only moves the cursor. Previous at the start, Next at
	 * the end, and Random fall into the last branch, which draws a pool entry that differs from
	 * the one shown. Previous inserts that entry at index 0 and leaves the cursor at 0, Next
	 * inserts it after the cursor, and Random cuts the forward history like UseImage.
	 */
	public void SetImage(ChooseImage Choose, int UseImage)
	{
		if((Choose == ChooseImage.Previous && CurrentImage > 0) || (Choose == ChooseImage.Next && CurrentImage+1 < ImageList.size()))
			CurrentImage += (Choose == ChooseImage.Next) ? 1 : -1;
		else if(Choose == ChooseImage.UseImage)
		{
			// setSize cuts the list to cursor+1 entries: cursor 1 in a list of 5 leaves 2 entries,
			// and the add puts the new ID at index 2, where the cursor now points.
			ImageList.setSize(++CurrentImage);
			ImageList.add(UseImage);
		}
		else
		{
			int CurrentImageNum = ImageList.get(CurrentImage),
				NewImageNum;
			do
			{
				NewImageNum = ImagePool[rand.nextInt(ImagePool.length)];
			}while(NewImageNum == CurrentImageNum);
			
			if(Choose == ChooseImage.Previous)
				ImageList.add(0, NewImageNum);
			else if(Choose == ChooseImage.Next)
				ImageList.add(++CurrentImage, NewImageNum);
			else
			{
				ImageList.setSize(++CurrentImage);
				ImageList.add(NewImageNum);
			}
		}
		
		TheImage.setImageResource(ImageList.get(CurrentImage));
	}
	
	/**
	 * The starting history holds one random entry with the cursor at -1. The Next call then only
	 * moves the cursor to 0 and shows that entry without drawing again.
	 */
	public void GetImagePool(String PoolName)
	{
		SetName = PoolName;
		ImagePool = GenerateImagePool.GetPool(PoolName, getResources());
		ImageList.clear();
		ImageList.add(ImagePool[rand.nextInt(ImagePool.length)]);
		CurrentImage = -1;
		SetImage(ChooseImage.Next);
	}
	
	public void SetSize(float Size)
	{
		// The size is clamped to 0..100 and multiplied by the base sizes; with a base of 2.5 px,
		// size 50 gives a 125 px wide image.
		ImageSize = Math.min(Math.max(Size, 0), 100);
		TheImage.setLayoutParams(new LinearLayout.LayoutParams((int)(BasePixelSizeX * ImageSize), (int)(BasePixelSizeY * ImageSize)));
		SizeText.setText(Float.valueOf(ImageSize).toString());
	}

	/**
	 * Up picks the first snap size above the current one and down the last one below it, which
	 * relies on an ascending list. With the default list and size 11, up gives 12.5 and down gives
	 * 10. If no snap size lies beyond the current one, the size stays as it is.
	 */
	public void SetNextPredefinedSize(boolean GoingUp)
	{
		if(GoingUp)
		{
			for(int i = 0; i < SnapToSizes.length; i++)
				if(SnapToSizes[i] > ImageSize)
				{
					SetSize(SnapToSizes[i]);
					break;
				}
		}
		else
		{
			for(int i = SnapToSizes.length-1; i >= 0; i--)
				if(SnapToSizes[i] < ImageSize)
				{
					SetSize(SnapToSizes[i]);
					break;
				}
		}
	}
		
	public void SetInvertColors(boolean Inverting)
	{
		InvertState = Inverting;
		// Each 4x5 matrix maps a channel to coefficient times input plus offset. Buttons normally
		// become c+192, inverted buttons 32-c/8, and the inverted picture 255-c, while alpha is
		// kept. The null filter shows the picture unchanged.
		ColorMatrixColorFilter ButtonNormal = new ColorMatrixColorFilter(new float[]
				{ 1,0,0,0,192,  0,1,0,0,192,  0,0,1,0,192,  0,0,0,1,0 }),
			ButtonInverse = new ColorMatrixColorFilter(new float[]
					{ -.125f,0,0,0,32,  0,-.125f,0,0,32,  0,0,-.125f,0,32,  0,0,0,1,0 }),
			PictureNormal = null,
			PictureInverse = new ColorMatrixColorFilter(new float[]
					{ -1,0,0,0,255, 0,-1,0,0,255, 0,0,-1,0,255, 0,0,0,1,0 });
		
		for(int i = 0; i < ButtonIDs.length; i++)
			((ImageView)findViewById(ButtonIDs[i])).setColorFilter(Inverting ? ButtonInverse : ButtonNormal);
		
		((ImageView)findViewById(R.id.TheImage)).setColorFilter(Inverting ? PictureInverse : PictureNormal);
		
		MainContainer.setBackgroundColor(Inverting ? Color.BLACK : Color.WHITE);
	}
	
	public void SetFullScreen(boolean FullScreen)
	{
		// Only turning full screen on is refused in the free version; turning it off still goes
		// through.
		if(IsFreeVersion && FullScreen)
		{
			Alert.Do(this, R.string.FreeVersion_Full_Screen);
			return;
		}
		FullScreenState = FullScreen;
		// With FLAG_FULLSCREEN as the mask, setFlags sets or clears just that one flag.
		getWindow().setFlags(FullScreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * IsInitializing also applies the invert and full-screen state, which after start-up only the
	 * toggles change. Missing defaults are written through one lazily created editor that is
	 * committed once at the end.
	 */
	public void InitializeFromSettings(boolean IsInitializing)
	{
		SharedPreferences MyPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		SharedPreferences.Editor Edit = null;
		
		BasePixelSizeX = MyPrefs.getFloat("BasePixelSizeX", 0);
		BasePixelSizeY = MyPrefs.getFloat("BasePixelSizeY", 0);
		// A stored zero means no calibration has been done yet. Defaults from ConfigCalibrate are
		// saved here and reach the fields on the next call, such as the second pass in onCreate.
		if(BasePixelSizeX == 0)
		{
			ConfigCalibrate GetDefaults = new ConfigCalibrate();
			GetDefaults.GetDefaultSettings(this);
			Edit = MyPrefs.edit();
			Edit.putFloat("BasePixelSizeX", GetDefaults.CurrentSizeX/100f);
			Edit.putFloat("BasePixelSizeY", GetDefaults.CurrentSizeX/100f);
		}
		SetSize(ImageSize);		
		
		if(IsInitializing)
		{
			SetInvertColors(MyPrefs.getBoolean("InverseColors", false));
			SetFullScreen(MyPrefs.getBoolean("FullScreen", false));
		}
		
		String GetSnapToSizes = MyPrefs.getString("SnapToSizes", "");
		if(GetSnapToSizes.equals(""))
		{
			if(Edit == null) Edit = MyPrefs.edit();
			GetSnapToSizes = "5,6.5,7.5,10,12.5,15,20,25,35,50,100";
			Edit.putString("SnapToSizes", GetSnapToSizes);
		}
		// A comma-separated list, so "5,6.5,7.5" becomes {5, 6.5, 7.5}.
		String[] StringSnapToSizes = GetSnapToSizes.split(",");
		SnapToSizes = new float[StringSnapToSizes.length];
		for(int i = 0; i < StringSnapToSizes.length; i++)
			SnapToSizes[i] = Float.valueOf(StringSnapToSizes[i]);
		
		String NewSetName = MyPrefs.getString("ImageSet", "letters");
		// The free version allows only the pictures and hotv sets and stores hotv in place of any
		// other set.
		if(IsFreeVersion && !NewSetName.equals("pictures") && !NewSetName.equals("hotv"))
		{
			if(Edit == null) Edit = MyPrefs.edit();
			Edit.putString("ImageSet", NewSetName = "hotv");
		}
		// The pool is reloaded only when the set changes, so returning from Settings with the same
		// set keeps the browsing history.
		if(!NewSetName.equals(SetName))
			GetImagePool(NewSetName);
		
		SizeText.setVisibility(MyPrefs.getBoolean("SizeTextInvisibile", false) ? View.GONE : View.VISIBLE);
		ActionButtons.setVisibility(MyPrefs.getBoolean("ActionArrowsInvisible", false) ? View.GONE : View.VISIBLE);
		DisableTouch = MyPrefs.getBoolean("DisableTouch", false);
		// For the free version, the stored DisableTouch preference is forced to true for later
		// loads.
		if(IsFreeVersion && !DisableTouch)
		{
			if(Edit == null) Edit = MyPrefs.edit();
			Edit.putBoolean("DisableTouch", true);
		}
		
		if(Edit != null) Edit.commit();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
    	TheImage = (ImageView)findViewById(R.id.TheImage);
    	SizeText = (TextView)findViewById(R.id.SizeText);
    	ActionButtons = findViewById(R.id.ActionButtons);
    	MainContainer = findViewById(R.id.MainContainer);
    	for(int i = 0; i < ButtonIDs.length; i++)
    		findViewById(ButtonIDs[i]).setOnTouchListener(ButtonTouch);
    	// The main container takes drag and flick gestures, while the arrow buttons have their own
    	// listener.
    	MainContainer.setOnTouchListener(MainTouch);
    	
        // The first pass applies start-up state and stores missing defaults; the second pass
        // reloads using the values just committed.
        InitializeFromSettings(true);
        InitializeFromSettings(false); //Heh, not really, but it is for simplicity
    }
    
    /**
     * The constant names double as the strings stored in the key-action preferences and are read
     * back with valueOf.
     */
    enum HardwareActions { No_Action, Next_Larger, Next_Smaller, Next_Image, Next_Image_Larger, Next_Image_Smaller, Previous_Image, Random_Image, Select_Image, Toggle_Invert, Toggle_Full_Screen }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
    	String MySettingName = null;
    	switch(keyCode)
    	{
    		case KeyEvent.KEYCODE_VOLUME_UP: MySettingName = "VolumeUpAction"; break;
    		case KeyEvent.KEYCODE_VOLUME_DOWN: MySettingName = "VolumeDownAction"; break;
    		case KeyEvent.KEYCODE_CAMERA: MySettingName = "CameraAction"; break;
    		default: return super.onKeyDown(keyCode, msg);
    	}
    	// In the free version only Volume Up is handled, and other keys keep their default
    	// behaviour.
    	if(IsFreeVersion && !MySettingName.equals("VolumeUpAction"))
    		return super.onKeyDown(keyCode, msg);
    	
    	SharedPreferences MyPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
    	// An unset key yields No_Action, which reaches the default case and leaves the key to the
    	// system.
    	switch(HardwareActions.valueOf(MyPrefs.getString(MySettingName, "No_Action")))
    	{
    		case Next_Larger: SetNextPredefinedSize(true); break;
    		case Next_Smaller: SetNextPredefinedSize(false); break;
    		case Next_Image: SetImage(ChooseImage.Next); break;
    		case Next_Image_Larger: SetImage(ChooseImage.Next); SetNextPredefinedSize(true); break;
    		case Next_Image_Smaller: SetImage(ChooseImage.Next); SetNextPredefinedSize(false); break;
    		case Previous_Image: SetImage(ChooseImage.Previous); break;
    		case Random_Image: SetImage(ChooseImage.Random); break;
    		// In the free version Select_Image still consumes the key but opens nothing.
    		case Select_Image: if(!IsFreeVersion) startActivityForResult(new Intent(this, PickImage.class), SubActivities.PickImage.i); break;
    		case Toggle_Invert: SetInvertColors(!InvertState); break;
    		case Toggle_Full_Screen: SetFullScreen(!FullScreenState); break;
    		default: return super.onKeyDown(keyCode, msg);
    	}
    	
    	return true;
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg)
    {    	
    	switch(keyCode)
    	{
    		// Consume the volume key release when an action is assigned to that key
    		case KeyEvent.KEYCODE_VOLUME_UP:
    		case KeyEvent.KEYCODE_VOLUME_DOWN:
				SharedPreferences MyPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
				if(HardwareActions.valueOf(MyPrefs.getString((keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? "VolumeUpAction" : "VolumeDownAction", "No_Action")) != HardwareActions.No_Action)
					return true;
    		// A volume key with no assigned action falls through to here from the case above.
    		default: return super.onKeyUp(keyCode, msg);
    	}
    }

	enum MenuItems
	{
		Inverse, FullScreen, PickImage, Settings;
		/**
		 * Item IDs are the ordinals, 0 to 3.
		 */
		public final int i = ordinal();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	Resources Res = getResources();
    	// The " ()" suffix gives UpdateMenuTitle a parenthesis to fill with the current state.
    	menu.add(0, MenuItems.Inverse.i, 0, Res.getString(R.string.Main_Toggle_Inverse)+" ()");
    	menu.add(0, MenuItems.FullScreen.i, 0, Res.getString(R.string.Main_Toggle_Full_Screen)+" ()");
    	if(!IsFreeVersion)
    		menu.add(0, MenuItems.PickImage.i, 0, Res.getString(R.string.Main_Select_Image));
    	menu.add(0, MenuItems.Settings.i, 0, Res.getString(R.string.Main_Settings));
        return true;
	}
    public void UpdateMenuTitle(MenuItem Item, String Value)
    {
    	String CurrentTitle = Item.getTitle().toString();
		// Everything before the first '(' is kept, so a title "X ()" with value "On" becomes "X
		// (On)".
		int ValIndex = CurrentTitle.indexOf('(');
		Item.setTitle(CurrentTitle.substring(0, ValIndex)+'('+Value+')');
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		Resources Res = getResources();
		UpdateMenuTitle(menu.findItem(MenuItems.Inverse.i), Res.getString(InvertState ? R.string.Main_Invert_Inverted : R.string.Main_Invert_Normal));
		UpdateMenuTitle(menu.findItem(MenuItems.FullScreen.i), Res.getString(FullScreenState ? R.string.Main_Full_Screen_On : R.string.Main_Full_Screen_Off));
		return true; 
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// PickImage has no menu item in the free version, so its branch is reached only in the
    	// full version.
    	if(item.getItemId() == MenuItems.Inverse.i)
			SetInvertColors(!InvertState);
    	else if(item.getItemId() == MenuItems.FullScreen.i)
			SetFullScreen(!FullScreenState);
    	else if(item.getItemId() == MenuItems.Settings.i)
    		startActivityForResult(new Intent(this, Settings.class), SubActivities.Settings.i);
    	else if(item.getItemId() == MenuItems.PickImage.i)
    		startActivityForResult(new Intent(this, PickImage.class), SubActivities.PickImage.i);
		else
			return false;
		return true;
    }
    
    enum SubActivities
    {
    	Settings, PickImage;
    	/**
    	 * Request codes are the ordinals: Settings is 0 and PickImage is 1.
    	 */
    	public final int i = ordinal();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// When Settings closes, settings are reloaded without reapplying invert or full screen,
    	// whatever the result code. A PickImage result is the chosen pool index plus one, so
    	// result 3 shows ImagePool[2] as a new history entry after the cursor.
    	if(requestCode == SubActivities.Settings.i)
    	{
            InitializeFromSettings(false);
    	}
    	else if(requestCode == SubActivities.PickImage.i && resultCode != RESULT_CANCELED)
    		SetImage(ChooseImage.UseImage, ImagePool[resultCode-1]);
    }
}
