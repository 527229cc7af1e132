/*
 * Shows every image of the set named in preferences as a full-screen grid of square, tappable
 * images and returns the tapped one to the caller. onCreate picks the largest side at which all
 * rows fit the screen height and spreads the spare space into the gaps. It then fills horizontal
 * rows with ImageViews whose IDs are pool indexes, and onClick turns the tapped ID into the result
 * code.
 */
package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PickImage extends Activity implements OnClickListener
{
	Integer[] ImagePool;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LinearLayout LL = new LinearLayout(this);
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setBackgroundColor(Color.LTGRAY);
        setContentView(LL);
        
        ImagePool = GenerateImagePool.GetPool(getSharedPreferences("MyPrefs", MODE_PRIVATE).getString("ImageSet", "letters"), getResources());
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int ScreenX = metrics.widthPixels, ScreenY = metrics.heightPixels,
        	ButtonPaddingX = 10, ButtonPaddingY = 10,
        	NumButtons = ImagePool.length,
        	ButtonsPerRow = 0, NumRows = 0, ButtonSide;
        // Find the largest square button size whose rows fit vertically on the screen
        for(ButtonSide = 250; ButtonSide > 2; ButtonSide--)
        {
        	// A row holds n buttons when n sides plus n-1 gaps fit the width. Adding one gap to
        	// both sides gives (480+10)/(100+10) = 4 buttons at a side of 100 on a 480 px screen.
        	ButtonsPerRow = (ScreenX+ButtonPaddingX)/(ButtonSide+ButtonPaddingX);
        	// Rows round up, so 10 images at 4 per row need 3 rows.
        	NumRows = (int)(Math.ceil((float)NumButtons/ButtonsPerRow));
        	if(NumRows*ButtonSide+(NumRows-1)*ButtonPaddingY <= ScreenY)
        		break;
        }
        // Spread the leftover space into the padding; a single column or row has no gaps to spread.
        // With the example above, the spare width gives (480-400)/3 = 26 px gaps.
        ButtonPaddingX = (ButtonsPerRow > 1) ? (ScreenX-ButtonsPerRow*ButtonSide)/(ButtonsPerRow-1) : 0;
        ButtonPaddingY = (NumRows > 1) ? (ScreenY-NumRows*ButtonSide)/(NumRows-1) : 0;
        
        LinearLayout Row = null;
        ViewGroup.LayoutParams ButtonSize = new ViewGroup.LayoutParams(0,0);
        for(int i = 0, RowsCreated = 0; i < NumButtons; i++)
        {
        	// A new row starts at every multiple of ButtonsPerRow.
        	if(i%ButtonsPerRow == 0)
        	{
	        	Row = new LinearLayout(this);
	        	Row.setOrientation(LinearLayout.HORIZONTAL);
	            LL.addView(Row);
	            // Every row except the last is one gap taller, so the gap sits below its images.
	            ButtonSize.height = ((++RowsCreated == NumRows) ? 0 : ButtonPaddingY) + ButtonSide;
        	}
        	
            ImageView Img = new ImageView(this);
            Img.setImageResource(ImagePool[i]);
            // Every button except the last in a row is one gap wider. The padding set next keeps
            // the image itself at ButtonSide within that wider box.
            ButtonSize.width = (((i+1)%ButtonsPerRow == 0) ? 0 : ButtonPaddingX) + ButtonSide;
            Img.setLayoutParams(ButtonSize);
            Img.setPadding(0, 0, ((i+1)%ButtonsPerRow == 0) ? 0 : ButtonPaddingX, (RowsCreated == NumRows) ? 0 : ButtonPaddingY);
            // The view ID is the pool index that onClick reports.
            Img.setId(i);
            Img.setOnClickListener(this);
            Row.addView(Img);
        }
	}
    
	@Override
	public void onClick(View v)
	{
		setResult(v.getId()+1); // Return magic result - 0 is failure/cancel, any other the ImagePool index+1 for use
		finish();
	}
}
