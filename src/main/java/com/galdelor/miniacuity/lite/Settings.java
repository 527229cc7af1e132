/*
 * Builds a settings screen whose choices are saved in the "MyPrefs" shared preferences, each keyed
 * by the resource entry name of the view that changed. onCreate loads the layout and reads the
 * stored values to set the radio buttons, checkboxes and spinners. It then attaches shared
 * listeners that write a value back on every click or selection. Screen buttons open other
 * activities. When the package name contains "lite", some controls are disabled.
 */
package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

public class Settings extends Activity {
	/**
	 * Assigned in onCreate before any listener is attached, so the listeners can rely on it being
	 * set.
	 */
	Resources Res;
	
	AdapterView.OnItemSelectedListener SelectionAction = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			SharedPreferences.Editor edit = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
			// The spinner position is used as an index into Actions_Names, so each spinner's items
			// must follow that array's order. The stored value is the action name, not the index.
			edit.putString(Res.getResourceEntryName(parent.getId()), getResources().getStringArray(R.array.Actions_Names)[parent.getSelectedItemPosition()]);
			edit.commit();
		}
	    public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	private View.OnClickListener SettingClicked = new View.OnClickListener() {
	    public void onClick(View v) {
	    	SharedPreferences.Editor edit = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
	    	
	    	String MyName = Res.getResourceEntryName(v.getId());
	    	// For example, "TumblingESetButton" is stored as "tumblinge". onCreate rebuilds the
	    	// button name by appending "setbutton" to this value.
	    	if (MyName.indexOf("SetButton") != -1) //If it is an image set button
	    		edit.putString("ImageSet", RemoveEndText(MyName, "SetButton").toLowerCase());
	    	else if (MyName.indexOf("ToggleButton") != -1) //If it is a toggle button
	    	    edit.putBoolean(RemoveEndText(MyName,"ToggleButton"), ((CheckBox)v).isChecked());
	    	
	    	edit.commit();
	    }
	};
	
	private View.OnClickListener ScreenButtonClick = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// Any id other than the snap-sizes and calibrate buttons opens AboutScreen.
	    	Intent NewScreen = new Intent(Settings.this, 
		    	v.getId() == R.id.SnapSizesScreenButton?ConfigSnapSizes.class :
		    	v.getId() == R.id.CalibrateScreenButton?ConfigCalibrate.class :
		    	AboutScreen.class);
		    startActivity(NewScreen);
	    }
	};

	private View.OnTouchListener ScreenButtonTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Highlights the button while it is pressed. Returning false lets the click listener
			// still receive the touch and fire.
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundColor(Color.BLUE);
			else if(event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(0);
			return false;
		}		
	};

	/**
	 * Cuts Remove.length() characters off the end without checking that Base really ends with
	 * Remove. If Remove is longer than Base, substring throws.
	 */
	public String RemoveEndText(String Base, String Remove) {
		return Base.substring(0,Base.length()-Remove.length());
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        Res = getResources();
        
        SharedPreferences MyPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        
        //Setup ImageSet Buttons
        int[] SetButtons = new int[] {R.id.LettersSetButton, R.id.NumbersSetButton, R.id.LandoltCSetButton, R.id.TumblingESetButton,
        		R.id.PicturesSetButton, R.id.ArrowsSetButton, R.id.HOTVSetButton};
        // With no stored set, "letters" checks LettersSetButton, since "letterssetbutton" matches
        // its lowercased entry name.
        String SetName = MyPrefs.getString("ImageSet", "letters");
        for (int i=0;i<SetButtons.length;i++) {
        	findViewById(SetButtons[i]).setOnClickListener(SettingClicked);
        	if (Res.getResourceEntryName(SetButtons[i]).toLowerCase().equals(SetName + "setbutton"))
        		((RadioButton)findViewById(SetButtons[i])).setChecked(true);
        }
        
        //Setup Toggle Buttons
        int[] ToggleButtons = new int[] {R.id.InverseColorsToggleButton, R.id.FullScreenToggleButton, R.id.SizeTextInvisibileToggleButton,
        		R.id.ActionArrowsInvisibleToggleButton, R.id.DisableTouchToggleButton};
        for (int i=0;i<ToggleButtons.length;i++) {
        	CheckBox MyButton = (CheckBox) findViewById(ToggleButtons[i]);
        	MyButton.setOnClickListener(SettingClicked);
        	// Toggles with no stored value start unchecked.
        	MyButton.setChecked(MyPrefs.getBoolean(RemoveEndText(Res.getResourceEntryName(ToggleButtons[i]),"ToggleButton"), false));
        }
        
        //Setup Spinners
        String[] ActionNames = getResources().getStringArray(R.array.Actions_Names);
        int[] ActionSpinners = new int[] {R.id.VolumeUpAction, R.id.VolumeDownAction, R.id.CameraAction}; 
        for (int i=0;i<ActionSpinners.length;i++) {
        	Spinner MySpinner = (Spinner) findViewById(ActionSpinners[i]);
        	MySpinner.setOnItemSelectedListener(SelectionAction);
        	// If the stored name matches no entry in Actions_Names, the inner loop never calls
        	// setSelection, and the spinner keeps its initial position.
        	String SettingValue = MyPrefs.getString(Res.getResourceEntryName(ActionSpinners[i]),"No_Action");
        	for (int n=0;n<ActionNames.length;n++)
        		if (ActionNames[n].equals(SettingValue)) {
        			MySpinner.setSelection(n);
        			break;
        		}
        }
        
        //Setup Screens
        int[] ScreenButtons = new int[] {R.id.SnapSizesScreenButton, R.id.CalibrateScreenButton, R.id.AboutScreenButton}; 
	    for (int i=0;i<ScreenButtons.length;i++) {
	    	View ScreenButton = findViewById(ScreenButtons[i]);
	    	ScreenButton.setOnClickListener(ScreenButtonClick);
	    	ScreenButton.setOnTouchListener(ScreenButtonTouch);
	    }
        
        //If lite, disable some settings
        if (GenerateImagePool.class.getPackage().getName().toLowerCase().indexOf("lite") != -1) {
        	int[] DisableViews = new int[] {R.id.FullScreenToggleButton, R.id.LettersSetButton, R.id.NumbersSetButton,
        			R.id.LandoltCSetButton, R.id.TumblingESetButton, R.id.ArrowsSetButton,
        			R.id.VolumeDownAction, R.id.CameraAction, R.id.DisableTouchToggleButton};
        	// The disabled views keep the listeners attached above. Only their enabled state and
        	// the colour of the two labels change.
        	for (int i=0;i<DisableViews.length;i++)
        		findViewById(DisableViews[i]).setEnabled(false);
        	((TextView)findViewById(R.id.VolumeDownText)).setTextColor(0xFF777777);
        	((TextView)findViewById(R.id.CameraText)).setTextColor(0xFF777777);
        }
    }
}
