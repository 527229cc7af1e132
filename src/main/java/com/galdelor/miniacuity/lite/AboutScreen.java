/*
 * Shows the about layout, makes five text views open the links they contain when tapped, and hides
 * the free-version notice unless this app's package name contains "lite" in any letter case.
 */
package com.galdelor.miniacuity.lite;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

public class AboutScreen extends Activity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_screen);
        int LinkIDs[] = {R.id.Link1, R.id.Link2, R.id.Link3, R.id.Link4, R.id.Link5};
        for (int i = 0; i < LinkIDs.length; i++)
            ((TextView)findViewById(LinkIDs[i])).setMovementMethod(LinkMovementMethod.getInstance());
        if (GenerateImagePool.class.getPackage().getName().toLowerCase().indexOf("lite") == -1)
            findViewById(R.id.FreeVersion).setVisibility(View.GONE);
    }
}
