/*
 * Shows one help image: onCreate sets the shared helpview layout, decodes the about drawable into
 * a bitmap and puts it in the layout's image view.
 */
package com.lorrodor.busytruck;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class AboutActivity extends Activity implements View.OnClickListener{
	
    private ImageView about;

    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.helpview);
    	
    	about = findViewById(R.id.helppic); 
       	  	 	
    	// The drawable is decoded again each time the activity is created.
    	Bitmap help = BitmapFactory.decodeResource(getResources(), R.drawable.about);
    	
    	about.setImageBitmap(help);   	   	
	}

	@Override
	public void onClick(View v) {
	
	}
}
