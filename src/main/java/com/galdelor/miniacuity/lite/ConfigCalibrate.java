/*
 * Lets the user drag the right and bottom edges of a box to calibrate its size, holding the
 * current size in pixels in CurrentSizeX and CurrentSizeY. Preferences store that size divided by
 * 100 under BasePixelSizeX and BasePixelSizeY, so a stored 1.0 loads as a 100-pixel side. The
 * touch listener changes the size while a finger is down, the reset button recomputes it from the
 * display density, and onStop writes it back.
 */
package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

public class ConfigCalibrate extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.config_calibrate);
		SizingBox = (LinearLayout)findViewById(R.id.SizingBox);
		findViewById(R.id.ResetToDefault).setOnClickListener(ResetToDefault);
		SharedPreferences MyPrefs = this.getSharedPreferences("MyPrefs", MODE_PRIVATE);
		CurrentSizeX = (int)(MyPrefs.getFloat("BasePixelSizeX", 1.0f) * 100);
		CurrentSizeY = (int)(MyPrefs.getFloat("BasePixelSizeY", 1.0f) * 100);
		SizingBox.setLayoutParams(new LinearLayout.LayoutParams(CurrentSizeX, CurrentSizeY));
		findViewById(R.id.MainContainer).setOnTouchListener(ResizeBox);
		super.onCreate(savedInstanceState);
	}



	LinearLayout SizingBox;
	int ModifyingX = 0, ModifyingY = 0, CurrentSizeX, CurrentSizeY;
	float TouchStartX, TouchStartY;
	private OnTouchListener ResizeBox = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
            	// An edge is grabbed only when the touch lands in the 16 pixels just inside it:
            	// with left 0 and width 100, x must lie strictly between 84 and 100.
            	ModifyingX = (Math.abs(event.getX() - SizingBox.getLeft() - CurrentSizeX + 8) < 8) ? 1 : 0;
            	ModifyingY = (Math.abs(event.getY() - SizingBox.getTop() - CurrentSizeY + 8) < 8) ? 1 : 0;
            	findViewById(R.id.SizingBoxRightBorder).setBackgroundColor((ModifyingX == 1) ? 0xFF7777FF : Color.RED);  
            	findViewById(R.id.SizingBoxBottomBorder).setBackgroundColor((ModifyingY == 1) ? 0xFF7777FF : Color.GREEN);  
            	TouchStartX = event.getX();
            	TouchStartY = event.getY();
			}
			else
			{
            	// The new size is always CurrentSize plus the offset from the touch-down point,
            	// because CurrentSize changes only on ACTION_UP; a width of 100 touched at 95 and
            	// moved to 120 gives 125.
            	LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(0, 0);
            	// ModifyingX and ModifyingY are 0 or 1, so an edge that is not grabbed ignores
            	// finger movement on its axis. A side never drops below 1 pixel.
            	final int NewSizeX = Math.max(1, CurrentSizeX + (int)(event.getX() - TouchStartX)*ModifyingX);
            	LP.width = NewSizeX;
            	final int NewSizeY = Math.max(1, CurrentSizeY + (int)(event.getY() - TouchStartY)*ModifyingY);
            	LP.height = NewSizeY;	
            	if (event.getAction() == MotionEvent.ACTION_MOVE)
            	{
            		SizingBox.setLayoutParams(LP);
            	}
            	else if (event.getAction() == MotionEvent.ACTION_UP)
            	{
            		// Releasing ends the drag and commits the new size, which becomes the base for
            		// the next drag.
            		ModifyingX = ModifyingY = 0;
            		findViewById(R.id.SizingBoxRightBorder).setBackgroundColor(Color.RED);
            		findViewById(R.id.SizingBoxBottomBorder).setBackgroundColor(Color.GREEN);
            		CurrentSizeX = NewSizeX;
            		CurrentSizeY = NewSizeY;
            	}
			}
			
			// Returning true consumes the down event, so the container keeps receiving the move
			// and up events.
			return true;
		}
	}; 
	
	public OnClickListener ResetToDefault = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Only the fields and the box change here; the reset value reaches preferences when
			// onStop runs.
			GetDefaultSettings(ConfigCalibrate.this);
			SizingBox.setLayoutParams(new LinearLayout.LayoutParams(CurrentSizeX, CurrentSizeY));
		}
	};
	
	@Override
	public void onStop()
	{
		final SharedPreferences.Editor Edit = this.getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
		Edit.putFloat("BasePixelSizeX", CurrentSizeX/100.0f);
		Edit.putFloat("BasePixelSizeY", CurrentSizeY/100.0f);
		Edit.commit();
		super.onStop();
	}
	
	//Sets the current box size to the device's default size (0.43 inch, in pixels, times 100)
	public void GetDefaultSettings(Activity MyActivity)
	{
		boolean IsDroid = Build.MODEL.equals("Droid");
		final float ModifierX = (IsDroid) ? 0.75438596f : 1.0f;
		final float ModifierY = (IsDroid) ? 0.75438596f : 1.0f;
	    DisplayMetrics metrics = new DisplayMetrics();
	    MyActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Density times 160 over 25.4 is pixels per millimetre; at density 1.0 that is 6.299,
		// times 0.43 is 2.709, and times 100 truncates to 270.
		CurrentSizeX = (int)((metrics.density * 160 / 25.4f) * 0.43f * ModifierX * 100);
		CurrentSizeY = (int)((metrics.density * 160 / 25.4f) * 0.43f * ModifierY * 100);
	}
}
