/*
 * Shows the interface help image: onCreate sets the shared helpview layout, decodes the uihelp
 * drawable and puts the bitmap in the helppic image view.
 */
package com.lorrodor.busytruck;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class UIHelpActivity extends Activity implements View.OnClickListener{
	private ImageView uihelp;

    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.helpview);
    	
    	uihelp = findViewById(R.id.helppic); 
       	 	    	
    	// The drawable is decoded again each time the activity is created.
    	Bitmap help = BitmapFactory.decodeResource(getResources(), R.drawable.uihelp);
    	
    	uihelp.setImageBitmap(help); 
	}

	@Override
	public void onClick(View v) {
	
	}
  
}
