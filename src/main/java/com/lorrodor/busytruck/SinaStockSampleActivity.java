/*
 * Polls six futures quotes from SinaStockClient and shows each in its own text view while the user
 * has pressed start. onCreate wires the buttons and starts a Timer that runs DataTimer at once and
 * then every 500 ms; a tick does nothing unless the volatile isOn flag is set. Start and stop only
 * flip that flag and swap which button is enabled, onResume turns it off, and onDestroy cancels
 * the timer.
 */
package com.lorrodor.busytruck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodor.sinastock.SinaStockClient;
import com.lorrodor.sinastock.SinaStockInfo;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpException;

@SuppressLint("HandlerLeak")
public class SinaStockSampleActivity extends Activity implements View.OnClickListener  {

	private SinaStockClient stockClient;
	private Button startbtn;
	private Button stopbtn = null;
	private TextView txt1;
	private TextView txt2;
	private TextView txt3;
	private TextView txt4;
	private TextView txt5;
	private TextView txt6 = null;
	/**
	 * Written on the UI thread by clicks and onResume and read on the timer thread, hence
	 * volatile.
	 */
	private volatile boolean isOn = false;
	/**
	 * Period in milliseconds between timer ticks; it is read once, when the timer is scheduled.
	 */
	private int updaterate = 500;
	private Timer autoUpdate;
	private DataTimer aUpdateEvent = null;

	class DataTimer extends TimerTask 
	{
		public void run() 
		{
				 if(isOn)
				 { 
				  try 
				  {
					// The network fetch runs on the timer's thread, so no tick holds up the UI.
					final List<SinaStockInfo> list = stockClient.getStockInfo(new String[] {"hf_GC", "hf_CL", "hf_NG", "hf_S", "hf_C", "hf_W"});

					// We need to update UI on the UI thread, not on the background thread. 
					runOnUiThread(new Runnable () 
					{
					 public void run() 
					 {
					// A stop that came while the fetch ran leaves the fields as they are.
					if(!isOn)
					  return;
					// Index i maps symbol i of the request to text view i+1, so the switch fixes
					// which quote lands in which field.
					for(int i=0; i<6; i++)
					{
						int color;
						int risingColor = Color.rgb(255, 0, 0);
						int fallingColor = Color.rgb(0, 255, 0);

						StringBuilder sb = new StringBuilder();
					   
						// A null or empty result ends the whole update and leaves every field as
						// it was.
						if (list == null || list.size() == 0) 
						  return;
						else
						  sb.append(list.get(i));
					
						// A positive change shows red; any other change, including zero, shows
						// green.
						if(list.get(i).getChange()>0)
						  color = risingColor;
						else
						  color = fallingColor;
				   
						switch(i)
						{
						 case 0:
						    txt1.setText(sb);
						    txt1.setTextColor(color);
						    break;
						 case 1:
					 	    txt2.setText(sb);
					 	    txt2.setTextColor(color);
							break;
						 case 2:
						    txt3.setText(sb);
							txt3.setTextColor(color);
							break;
						 case 3:
							txt4.setText(sb);
							txt4.setTextColor(color);
							break;
						 case 4:
							txt5.setText(sb);
							txt5.setTextColor(color);
							break;
						 case 5:
							txt6.setText(sb);
							txt6.setTextColor(color);
							break;
						default:
							break;
						}   
					}
					 }
					});
				  } 
				  catch(HttpException e) 
				  {
					// A failed fetch or parse is only logged: the tick is skipped and the timer
					// tries again next period.
					e.printStackTrace();
				  } 
				  catch (IOException e) 
				  {
					e.printStackTrace();
				  } catch (SinaStockInfo.ParseStockInfoException e) {
					e.printStackTrace();
				  }
				 } 
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		autoUpdate.cancel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Polling always starts off when the activity comes back to the foreground, so the user
		// must press start again.
		isOn = false;
		startbtn.setEnabled(true);
		stopbtn.setEnabled(false);
	}
	
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.futuresdata);
    	
		startbtn = findViewById(R.id.startButton);
    	stopbtn = findViewById(R.id.stopButton);
    	txt1 = findViewById(R.id.txt1);
    	txt2 = findViewById(R.id.txt2);
    	txt3 = findViewById(R.id.txt3);
    	txt4 = findViewById(R.id.txt4);
    	txt5 = findViewById(R.id.txt5);
    	txt6 = findViewById(R.id.txt6);

    	startbtn.setOnClickListener(this);
    	stopbtn.setOnClickListener(this);
    	
    	stopbtn.setEnabled(false);
    	
    	stockClient = SinaStockClient.getInstance();
    	
    	aUpdateEvent = new DataTimer();
   	    autoUpdate = new Timer();
   	    autoUpdate.schedule(aUpdateEvent, 0, updaterate);   	   	
	}

	@Override
	public void onClick(View v) {

		if(v==startbtn)
		{
			isOn = true;
			startbtn.setEnabled(false);
			stopbtn.setEnabled(true);
		}
		else if(v==stopbtn) 
		{
			isOn = false;
			startbtn.setEnabled(true);
			stopbtn.setEnabled(false);
		}	
	}	
}
