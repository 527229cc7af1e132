/*
 * Edits a list of snap sizes kept as a comma-separated string under SnapToSizes in preferences.
 * The SnapToSizes vector and the rows of SnapSizeList are kept in the same order, so index i in
 * one is row i in the other. Adding inserts into both at the same index, and deleting removes the
 * touched row's index from both. Each change is written straight back to preferences.
 */
package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class ConfigSnapSizes extends Activity
{
	LinearLayout SnapSizeList;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_snap_sizes);
		findViewById(R.id.AddSnapSizeButton).setOnClickListener(AddSnapSizeClick);
		findViewById(R.id.AddSnapSizeText).setOnKeyListener(AddSnapSizeEnter);
		SnapSizeList = (LinearLayout)findViewById(R.id.SnapSizeList);
		final SharedPreferences MyPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		// Each comma-separated entry must parse as a float, and the entries are shown in their
		// stored order.
		final String[] StringSnapToSizes = MyPrefs.getString("SnapToSizes", "").split(",");
		for (int i = 0; i < StringSnapToSizes.length; i++)
		{
			Float SnapSize = Float.valueOf(StringSnapToSizes[i]);
			SnapToSizes.add(SnapSize);
			AddSizeToGui(SnapSize, -1);
		}
	}
	
	Vector<Float> SnapToSizes = new Vector<Float>();
	
	private OnClickListener AddSnapSizeClick = new OnClickListener()
	{
		public void onClick(View v)
		{
			AddSnapSize();
		}
	};

	private OnKeyListener AddSnapSizeEnter = new OnKeyListener()
	{
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
			{
				AddSnapSize();
				return true;
			}
			else
			{
				return false;
			}
		}
	};
	
	private OnLongClickListener DeleteSnapSizeClick = new OnLongClickListener() 
	{
		public boolean onLongClick(View v)
		{
			// At least one size must remain, so a long press on the last entry only shows an
			// alert.
			if (SnapToSizes.size() <= 1)
				Alert.Do(ConfigSnapSizes.this, R.string.SnapSizes_Minimum_Num);
			else
			{
				SnapToSizes.remove(SnapSizeList.indexOfChild(v));
				SnapSizeList.removeView(v);
				UpdateSettings();
			}
			return true;
		}
	};
	
	private OnTouchListener DeleteSnapSizeTouch = new OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundColor(Color.BLUE);
			else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(0);
			// Returning false passes the touch on to the view's own handling, so the long click
			// that deletes still fires after the highlight.
			return false;
		}
	};
	
	public void UpdateSettings()
	{
		SharedPreferences.Editor Edit = this.getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
		// Vector.toString gives text like "[1.0, 2.5]"; removing every character other than
		// digits, dots and commas leaves "1.0,2.5".
		Edit.putString("SnapToSizes", SnapToSizes.toString().replaceAll("[^0-9.,]", ""));
		Edit.commit();
	}
	
	public void AddSizeToGui(Float SnapSize, int Index)
	{
		TextView SnapSizeTextView = new TextView(this);
		SnapSizeTextView.setOnLongClickListener(DeleteSnapSizeClick);
		SnapSizeTextView.setOnTouchListener(DeleteSnapSizeTouch);
		SnapSizeTextView.setPadding(15, 5, 0, 5);
		SnapSizeTextView.setText(SnapSize.toString());
		SnapSizeTextView.setTextSize(24);
		// An Index of -1 appends the row at the end of the list.
		SnapSizeList.addView(SnapSizeTextView, (Index == -1) ? SnapSizeList.getChildCount() : Index);
	}

	public void AddSnapSize()
	{
		TextView AddSnapSizeText = (TextView)findViewById(R.id.AddSnapSizeText);
		Float NewSize;
		int NewIndex;
		try
		{
			NewSize = new Float(AddSnapSizeText.getText().toString());
			// Values outside 0 to 100 are thrown as NumberFormatException so they get the same
			// invalid-value alert.
			if (NewSize < 0f || NewSize > 100f)
				throw new NumberFormatException();
			
			// Finds the first entry that is not below the new size, which keeps the list
			// ascending: adding 3 to 1.0, 2.0, 4.0 stops at index 2. If that entry equals the new
			// size, the size is a duplicate.
			NewIndex = 0;
			for (; NewIndex < SnapToSizes.size(); NewIndex++)
			{
				Float Size = SnapToSizes.get(NewIndex);
				if (Size.compareTo(NewSize) >= 0)
					break;
			}
			
			if (NewIndex < SnapToSizes.size() && SnapToSizes.get(NewIndex).compareTo(NewSize) == 0)
			{
				Alert.Do(this, R.string.SnapSizes_Duplicate_Value);
				return;
			}
		}
		catch (NumberFormatException e)
		{
			Alert.Do(this, R.string.SnapSizes_Invalid_Value);
			return;
		}
		
		AddSizeToGui(NewSize, NewIndex);
		SnapToSizes.add(NewIndex, NewSize);
		AddSnapSizeText.setText("");
		UpdateSettings();
	}
}
