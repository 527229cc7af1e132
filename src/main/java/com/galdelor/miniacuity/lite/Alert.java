package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;

public final class Alert
{	
    //Do the actual dialog box creation for the alert given
    public static void Do(Activity activity, int ResMessage)
    {
    	Resources Res = activity.getResources();

		//Build + show dialog box
		AlertDialog AlertBox = new AlertDialog.Builder(activity).setPositiveButton(Res.getString(R.string.Alert_OK), null).create();
		// The message goes in the title, not the body. The OK button has no listener, so it only
		// closes the dialog.
		AlertBox.setTitle(Res.getString(ResMessage));
		AlertBox.show();
    }
}
