/*
 * Shows the game rules image: onCreate sets the shared helpview layout, decodes the gamerule
 * drawable and puts the bitmap in the helppic image view.
 */
package com.lorrodor.busytruck;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class GameRuleActivity  extends Activity implements View.OnClickListener{
    
	private ImageView gamerule;

    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	// This is the same layout the other help screens use; only the drawable chosen below
    	// differs.
    	setContentView(R.layout.helpview);
    	
        gamerule = findViewById(R.id.helppic); 
       	  	
    	Bitmap help = BitmapFactory.decodeResource(getResources(), R.drawable.gamerule);
    	
    	gamerule.setImageBitmap(help);
    	    	   	
	}

	@Override
	public void onClick(View v) {
	}
}
