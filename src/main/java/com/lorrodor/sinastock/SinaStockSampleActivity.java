package com.lorrodor.sinastock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrodor.busytruck.R;

import java.io.IOException;
import java.util.List;

import org.apache.commons.httpclient.HttpException;

/**
 * 示例Activity
 */

public class SinaStockSampleActivity extends Activity implements
		View.OnClickListener {

	private SinaStockClient stockClient;

	private TextView textView;

	private Button startbtn;
	private Button stopbtn;

	/**
	 * Written on the UI thread and read by the worker loop; it is volatile, so the worker sees a
	 * stop at its next turn.
	 */
	private volatile boolean isOn = false;

	/** The loop of the last start; a loop that a later start replaced ends at its next turn. */
	private volatile UpdateThread updateStock;

	UpdateHandler updatetxt;

	private class UpdateThread implements Runnable {

		@Override
		public void run() {
			// Stopping takes effect only between polls; a fetch in progress still finishes and
			// posts its result.
			while (isOn && updateStock == this) {
				try {
					Log.w("UpdateThread", "RUNNNING!");

					// Each symbol carries the "hf_" prefix; parseStockInfo strips it again via the
					// fourth underscore token.
					List<SinaStockInfo> list = stockClient
							.getStockInfo(new String[] { "hf_GC", "hf_SI", "hf_S", "hf_C", "hf_W", "hf_CL", "hf_NG", "hf_CAD", "hf_ZSD", "hf_AHD" });

					// 设置StringBuilder
					StringBuilder sb = new StringBuilder();
					// An empty or null result ends the thread for good, yet the stop button stays
					// enabled and start stays disabled.
					if(list == null || list.size() == 0)
						break;
					int listsize = list.size();
					sb.append(list.get(0));
					for (int i = 1; i != listsize; i++) {
						sb.append("\n" + list.get(i));
					}

					Message msg = new Message();
					Bundle b = new Bundle();

					b.putString("stockinfo", sb.toString());
					msg.setData(b);
					SinaStockSampleActivity.this.updatetxt.sendMessage(msg);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				} catch (SinaStockInfo.ParseStockInfoException e) {
					e.printStackTrace();
				}
				// The sleep follows the try, so a network or parse error waits its second too.
				try {
					Thread.sleep(1000); // 每一秒刷新一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private class UpdateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String stockinfo = b.getString("stockinfo");
			// Runs on the thread that created the handler in onCreate, which is the only place the
			// TextView may be touched.
			textView.setText(stockinfo);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sinastock);

		this.startbtn = this.findViewById(R.id.startButton);
		this.stopbtn = this.findViewById(R.id.stopButton);
		this.textView = this.findViewById(R.id.txt);

		this.startbtn.setOnClickListener(this);
		this.stopbtn.setOnClickListener(this);
		this.stopbtn.setEnabled(false);

		this.stockClient = SinaStockClient.getInstance();

		this.updatetxt = new UpdateHandler();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The worker loop ends with the activity.
		this.isOn = false;
	}

	@Override
	public void onClick(View v) {
		if (v == this.startbtn) {
			this.isOn = true;
			this.updateStock = new UpdateThread();
			// A new thread starts on every start click; the start button is disabled, and a loop
			// that an earlier start began ends, to keep only one loop running.
			new Thread(updateStock).start();
			this.startbtn.setEnabled(false);
			this.stopbtn.setEnabled(true);
		} else if (v == this.stopbtn) {
			this.isOn = false;
			this.startbtn.setEnabled(true);
			this.stopbtn.setEnabled(false);
		}

	}

}
