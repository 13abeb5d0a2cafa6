/*
 * Runs a tilt-steered truck game in which a fixed-rate timer redraws the view and each redraw in
 * onDraw first advances the game one step, then paints it. The inner TruckView owns the maze, the
 * gems, the single commodity future on the board and the truck. Picking up the future adds its
 * weight to the load and its price to the money, and driving onto the exchange empties the load.
 * Quotes for six futures are fetched on a background thread into the shared volatile list;
 * assignFutureData copies them into the on-screen future every frame, and rising quotes raise the
 * gem frequency. Game speed is the timer period mSpeed, changed by cancelling the running task and
 * scheduling a fresh one. onCreate must build the view, which creates the media and sound players,
 * before onResume registers the sensor and takes the wake lock.
 */
package com.lorrodor.busytruck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.lorrodor.sinastock.SinaStockClient;
import com.lorrodor.sinastock.SinaStockInfo;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpException;

public class BusyTruckPlayActivity extends Activity{
	
	/**
	 * Grid width in cells; regenerateSprites divides the screen width by it, so a 1080 px wide
	 * screen gets 120 px cells.
	 */
	private static final int UNIT_SCALE = 9;
	/** The longest interval between UI update events in milliseconds. */
	private static final int MAX_WAIT = 400;
	
	private SharedPreferences mPrefs;
	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	private TruckView mTruckView;
	/**
	 * Kept within 50..400 in steps of 50, because every decrement is guarded by mSpeed > 50 and
	 * every increment by mSpeed < MAX_WAIT.
	 */
	private int mSpeed;				// the speed of the game
	private int mWidth;				// the number of blocks in a unit scale
	/**
	 * Passed to mGems.progress on every running frame, together with mGemFrequency.
	 */
	private int mGemLife;
	/**
	 * Holds 0 until the first market read succeeds; then it is 30 plus 3 for each rising future,
	 * so three rising futures give 39 and the range is 30..48.
	 */
	private int mGemFrequency;

	public static BusyTruckPlayActivity instance = null;
	private boolean showText;
	/**
	 * Sum of the weights of the futures picked up since the last dump; reset() and the exchange
	 * set it back to 0, and a pickup is refused if it would pass the truck's capacity.
	 */
	private int load = 0;
	private SensorManager mSensorManager;			// the sensor intercepter
	private MediaPlayer mediaPlayer;				// music player
	private Boolean mGemsEnabled = true;		
	private boolean soundOn;					// control the sound
	private SoundPool soundPool;						// the sound player
	private int soundEat;	
	private int soundDie;
	private int soundFast;
	private int soundSlow;
	private int soundDump;
	private int soundFull;
	/**
	 * While false, onDraw skips all game logic but still draws the board and shows the title
	 * message.
	 */
	private Boolean mRunning = false;		// control the game states
	
	/**
	 * onCreate replaces this task. Every speed change also replaces it, because a TimerTask that
	 * has been cancelled or already scheduled cannot be scheduled again.
	 */
	private TruckTimer aUpdateEvent = new TruckTimer();				// timer controls the event
	/**
	 * One timer thread for the whole activity; onDestroy cancels it.
	 */
	private Timer autoUpdate;
    private SinaStockClient stockClient;			//  get the data from internet
    
    /** enum class records moving direction */
    public enum Direction{
    	UP, DOWN, LEFT, RIGHT
    }
    
    /*
     * 
     * The exchange where the truck dumps its load
     */
    class Exchange extends Particle {
    	Exchange(int x, int y) {
    		super(x, y);
    	}

    	/**
    	 * Matches only on exact cell equality, so the dump happens on the frame in which the truck
    	 * stands on the exchange cell.
    	 */
    	public Boolean TestCollision(Truck mtruck) {
    		return posX == mtruck.getPosX() && posY == mtruck.getPosY();
    	}
    }
    
    /*
     * 
     * Timer control each moving events 
     */
    class TruckTimer extends TimerTask {
        /**
         * Runs on the timer thread, so its period is the game tick. The invalidate is handed to
         * the UI thread, and there onDraw performs the step.
         */
        public void run() {
                runOnUiThread(new Runnable(){
                        public void run() {
                                mTruckView.postInvalidate();
                        }
                });
        }
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.opt_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		switch (item.getItemId()){
		case R.id.pause:
			mTruckView.Pause();
			break;
		case R.id.play:
			mTruckView.Start();
			break;
		case R.id.resume:
			mTruckView.Resume();
			break;
		case R.id.preferences:
			// Pausing first keeps the game frozen while the other screen is shown; this activity's
			// onPause also runs when that screen opens.
			mTruckView.Pause();	
			startActivity(new Intent(this, HelpActivity.class));
			break;
		default:
			result = false;
		}

		return result;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Shared client used by the thread that readData starts.
		stockClient = SinaStockClient.getInstance();
		//Set up the variable pointers
	    mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);		
		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		// Acquired in onResume and released in onPause, so each acquire has a matching release.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
		mSpeed = MAX_WAIT;
		mWidth = UNIT_SCALE;
		mGemLife = 20;
		mGemsEnabled = true;		
		soundOn = mPrefs.getBoolean("enable_sound", true);
		showText = mPrefs.getBoolean("print_text", true);

		// create view
		mTruckView = new TruckView(getApplicationContext());
		// The view must exist before the timer starts, since TruckTimer calls mTruckView. Its
		// constructor also creates mediaPlayer and soundPool, which onPause and onDestroy use.
		setContentView(mTruckView);
		
		//Set up the timer and time update event
		autoUpdate = new Timer();
		aUpdateEvent = new TruckTimer();
		// A delay of 0 draws the first frame at once; the period starts at MAX_WAIT.
		autoUpdate.schedule(aUpdateEvent, 0, mSpeed);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Each resume starts a new reading thread, so quotes refresh after returning to the game.
		readData(); 
		// Paired with stopTruck in onPause, so no sensor events arrive while the activity is
		// hidden.
		mTruckView.startTruck();
		mWakeLock.acquire();							//prevent sleep
		Boolean needReset=false;
		// Preferences are read again so that changes made on another screen take effect on return.
		soundOn = mPrefs.getBoolean("enable_sound", true);
		showText = mPrefs.getBoolean("print_text", true);
		if(needReset){
			mTruckView.reset();
		}
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		mTruckView.stopTruck();
		mWakeLock.release();
		// A stopped MediaPlayer must be prepared again before it can start; reset() does this.
		mediaPlayer.stop();
		mTruckView.Pause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The frame timer and the players end with the activity.
		autoUpdate.cancel();
		mediaPlayer.release();
		soundPool.release();
	}
	

	/*
	 * 
	 * Interaction between controller and future market
	 */
	volatile List<SinaStockInfo> futures = null;   // futures data

	/**
	 * Writes the volatile futures field from a worker thread, and assignFutureData reads it on the
	 * UI thread. The field stays null until the first successful read.
	 */
	public void readData(){		
        Log.v("mylog", "reading data...");
        // The market is read on a thread of its own, so that a slow answer holds up no frame or
        // touch; the future takes the new quotes from the next frame on.
        new Thread(new Runnable(){
        public void run(){
        try {
        	// Read data through stock APIs
        	futures = stockClient.getStockInfo(new String[]{"hf_GC","hf_CL", "hf_NG", "hf_S", "hf_C", "hf_W"});
			mGemFrequency=30;
			// The index i is the same future type that assignFutureData and the bitmap arrays use;
			// with two rising entries, for example, mGemFrequency ends at 36.
			for (int i = 0; i < TruckView.NUM_FUTURES; i++){
				if(futures.get(i).getChange() > 0.0f)		// more gems for every rising future
					mGemFrequency += 3;
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SinaStockInfo.ParseStockInfoException e) {
			e.printStackTrace();
		}
        }
        }, "market data").start();

		return;
	}

	/**
	 * Copies price, change and update time from the list entry at the future's type index and sets
	 * its fixed display name and load weight; a type outside 0..5, or no quotes read yet, leaves
	 * the future unchanged.
	 */
	public void assignFutureData(Futures myfuture){
		if (futures == null)
			return;
		int futuretype = myfuture.getType();
		// Only the index equal to the future's type does any work; for type 2 the loop copies
		// entry 2 and then breaks.
		for(int i=0; i<TruckView.NUM_FUTURES ; i++) {
			if(i != futuretype){
				continue;
			}
			myfuture.setPrice(futures.get(i).getCurrentPrice());
			myfuture.setChange(futures.get(i).getChange());
			myfuture.setUpdateTime(futures.get(i).getUpdateTime()+"  "+futures.get(i).getUpdateDate());
			// The weight chosen here is what onDraw adds to load on a pickup.
			switch(i){
			case 0:
				myfuture.setName("COMEX Gold");
				myfuture.setWeight(3);
				break;
			case 1:
				myfuture.setName("NYMEX Crude Oil");
				myfuture.setWeight(1);
				break;
			case 2:
				myfuture.setName("NYMEX Natural Gas");
				myfuture.setWeight(1);
				break;
			case 3:
				myfuture.setName("CBOT Soy");
				myfuture.setWeight(2);
				break;
			case 4:
				myfuture.setName("CBOT Corn");
				myfuture.setWeight(2);
				break;	
			case 5:
				myfuture.setName("CBOT Wheat");
				myfuture.setWeight(2);
				break;	
			}
			break;
		}
	
		return;
	}
	
	/* 
	 * 
	 * Basic class of game, the move and update details of all objects are all here
	 */
	class TruckView extends View implements SensorEventListener
	{
		/**
		 * Matches the six symbols readData requests and the six bitmaps populateFutureObj fills,
		 * and bounds the loops over the quote list.
		 */
		private static final int NUM_FUTURES = 6;
		/**
		 * Size of mBmpGems; a gem's type indexes this array when it is drawn.
		 */
		private static final int NUM_GEMS = 3;

		/**
		 * Display size taken once from the metrics in the constructor and never updated by
		 * onSizeChanged.
		 */
		private int mPixWidth;
		private int mPixHeight;		
		/**
		 * Grid size in cells and the pixel size of one cell, all set by regenerateSprites.
		 */
		private int mUnitWidth;
		private int mUnitHeight;
		private int mUnitSize;

		private Direction direction;
		private Sensor mAccelerometer;
		/**
		 * Stays false until Start or Resume, so only the background and the title show before the
		 * first touch.
		 */
		private Boolean mDisplayable = false;

		/**
		 * Set when the truck hits a wall, so that the next Resume rebuilds the truck and board
		 * before play continues.
		 */
		private Boolean mRequiresReset = false;

		private Bitmap mBmpBg;
		private Bitmap mBmpTruck;
		private Bitmap mBmpBrick;
		private Bitmap mBmpExchange;
		private Bitmap[] mBmpFutures = new Bitmap[NUM_FUTURES];
		private Bitmap[] mBmpGems = new Bitmap[NUM_GEMS];

		private Paint mTextPaint = new Paint(Paint.FAKE_BOLD_TEXT_FLAG);
		private Paint mTouchtoPlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mLoadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mMoneyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint mSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		private String mTitle = getText(R.string.welcome).toString();
		private String mText = getText(R.string.touchtoplay).toString();

		// Dynamic particles
		private final Truck mTruck = new Truck();
		/**
		 * The one future on the board at a time; its type selects both its bitmap and its entry in
		 * the quote list.
		 */
		private final Futures mfuture = new Futures(0, 0);
		// Maze and gems
		private final Maze mMaze = new Maze(12, 16);
		private final GemList mGems =new GemList();
		// The exchange where the load is dumped
		private final Exchange mExchange = new Exchange(4,8);

		public TruckView(Context context){
			super(context);
			//set up sound and media player
			mediaPlayer = MediaPlayer.create(context, R.raw.bgmusic);
			soundPool=new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			soundEat=soundPool.load(context, R.raw.eat, 1);
			soundDie=soundPool.load(context, R.raw.die, 1);
			soundFast=soundPool.load(context, R.raw.fast, 1);
			soundSlow=soundPool.load(context, R.raw.slow, 1);
			soundDump=soundPool.load(context, R.raw.dump, 1);
			soundFull=soundPool.load(context, R.raw.full, 1);

			//Set up the accelerometer goodness
			DisplayMetrics metrics = new DisplayMetrics();
			// Uses the activity's window manager, so the metrics cover the full display.
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			setKeepScreenOn(true);

			//Use the metrics and store them in something useful
			mPixHeight = metrics.heightPixels;
			mPixWidth = metrics.widthPixels;
			direction = Direction.DOWN;

			//Load sprites and scale them properly
			//load background
			reset();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inDither=true;
			// An opaque 16-bit format, enough for a background that has no transparency.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.background, opts);
			mBmpBg = Bitmap.createScaledBitmap(bg, mPixWidth, mPixHeight, true);

			Typeface seribold = Typeface.create(Typeface.SERIF, Typeface.BOLD);
			Typeface seri = Typeface.create(Typeface.SERIF, Typeface.NORMAL);

			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setARGB(255, 255, 255, 0);
			mTextPaint.setTextSize(40);
			mTextPaint.setTypeface(seribold);
			
			mTouchtoPlayPaint.setTextAlign(Paint.Align.CENTER);
			mTouchtoPlayPaint.setARGB(150, 255, 255, 255);
			mTouchtoPlayPaint.setTextSize(35);
			mTouchtoPlayPaint.setTypeface(seri);
			
			mMoneyPaint.setTextAlign(Paint.Align.CENTER);
			mMoneyPaint.setARGB(150, 255, 255, 255);
			mMoneyPaint.setTextSize(30);
			mMoneyPaint.setTypeface(seribold);
			
			mLoadPaint.setTextAlign(Paint.Align.CENTER);
			mLoadPaint.setARGB(150, 255, 255, 255);
			mLoadPaint.setTextSize(40);
			mLoadPaint.setTypeface(seribold);
			
			mDataPaint.setTextAlign(Paint.Align.CENTER);
			mDataPaint.setARGB(150, 255, 255, 255);
			mDataPaint.setTextSize(40);
			mDataPaint.setTypeface(seri);
			
			mSpeedPaint.setTextAlign(Paint.Align.CENTER);
			mSpeedPaint.setARGB(255, 255, 255, 0);
			mSpeedPaint.setTextSize(40);
			mSpeedPaint.setTypeface(seri);
		}

		/**
		 * A full restart: the truck and the whole board are rebuilt before play and drawing are
		 * switched on.
		 */
		public void Start() {
			mTitle = getText(R.string.welcome).toString();
			mTruck.reset();
			reset();
			mRunning = true;
			mDisplayable = true;
			mRequiresReset = false;
		}

		public void Pause() {
			mTitle = getText(R.string.paused).toString();
			mText = getText(R.string.touchtoplay).toString();
			mRunning = false;
		}

		/**
		 * Called on every touch. After a crash it rebuilds first; otherwise play continues from
		 * where it stopped.
		 */
		public void Resume() {
			mTitle = getText(R.string.welcome).toString();
			if(mRequiresReset) { mTruck.reset(); reset(); }
			mDisplayable = true;
			mRunning = true;
			mRequiresReset = false;
		}

		public void Stop() {
			mTitle = getText(R.string.welcome).toString();
			mDisplayable = false;
			mTruck.reset();
			mRunning = false;
		}

		/**
		 * Sensor events only change direction; the truck moves one cell per timer tick in onDraw.
		 */
		public void startTruck() {
			mSensorManager.registerListener(this, 
					mAccelerometer, 
					SensorManager.SENSOR_DELAY_UI);
		}

		public void stopTruck() {
			mSensorManager.unregisterListener(this);
		}

		/**
		 * The array order must match the type indexes that assignFutureData uses.
		 */
		public void populateFutureObj(Bitmap[] futures,int size){
			Bitmap gold = BitmapFactory.decodeResource(getResources(), R.drawable.gold);
			futures[0] = Bitmap.createScaledBitmap(gold, size, size, true);
			Bitmap oil = BitmapFactory.decodeResource(getResources(), R.drawable.oil);
			futures[1] = Bitmap.createScaledBitmap(oil, size, size, true);
			Bitmap gas = BitmapFactory.decodeResource(getResources(), R.drawable.gas);
			futures[2] = Bitmap.createScaledBitmap(gas, size, size, true);

			Bitmap soy = BitmapFactory.decodeResource(getResources(), R.drawable.soy);
			futures[3] = Bitmap.createScaledBitmap(soy, size, size, true);
			Bitmap corn = BitmapFactory.decodeResource(getResources(), R.drawable.corn);
			futures[4] = Bitmap.createScaledBitmap(corn, size, size, true);
			Bitmap wheat = BitmapFactory.decodeResource(getResources(), R.drawable.wheat);
			futures[5] = Bitmap.createScaledBitmap(wheat, size, size, true);
		}

		public void populateGems(Bitmap[] gems,int size){
			Bitmap diamond = BitmapFactory.decodeResource(getResources(), R.drawable.diamond);
			gems[0] = Bitmap.createScaledBitmap(diamond, size, size, true);
			Bitmap emerald = BitmapFactory.decodeResource(getResources(), R.drawable.emerald);
			gems[1] = Bitmap.createScaledBitmap(emerald, size, size, true);
			Bitmap ruby = BitmapFactory.decodeResource(getResources(), R.drawable.ruby);
			gems[2] = Bitmap.createScaledBitmap(ruby, size, size, true);
		}
		
		/**
		 * Integer division truncates: on 1080x1920 the height is 9 * 1920 / 1080 = 16 cells and a
		 * cell is 1080 / 9 = 120 px, and on 720x1280 it is 16 cells of 80 px.
		 */
		public void regenerateSprites(){
			mUnitWidth = mWidth;
			mUnitHeight = (mWidth * mPixHeight) / mPixWidth;
			mUnitSize = mPixWidth / mUnitWidth;

			Bitmap truck = BitmapFactory.decodeResource(getResources(), R.drawable.truck);
			mBmpTruck = Bitmap.createScaledBitmap(truck, mUnitSize, mUnitSize, true);		
			
			Bitmap brick = BitmapFactory.decodeResource(getResources(), R.drawable.brick);
			mBmpBrick = Bitmap.createScaledBitmap(brick, mUnitSize, mUnitSize, true);
			
			Bitmap exchange = BitmapFactory.decodeResource(getResources(), R.drawable.exchange);
			mBmpExchange = Bitmap.createScaledBitmap(exchange, mUnitSize, mUnitSize, true);
			
			populateFutureObj(mBmpFutures,mUnitSize);
			populateGems(mBmpGems,mUnitSize);
		}

		/**
		 * The steps run in order: a fresh market reading is begun, then empty load, music, then
		 * sprites and grid size, and only then positions, maze, gems and futures, because the later
		 * steps need mUnitWidth and mUnitHeight from regenerateSprites.
		 */
		public void reset() {
			// This only starts the thread, so assignFutureData at the end of reset still sees the
			// previous list, or returns without change on the very first call.
			readData();
			Log.v("mylog", "reset reading data...");
			load = 0;

			if (soundOn && !mediaPlayer.isPlaying()) {		// restart the music only when it is not playing
				if(mediaPlayer != null)
					mediaPlayer.stop();		

				try {
					Log.v("mylog", "preparing!");
					// stop leaves the player in a state from which prepare is needed before start.
					mediaPlayer.prepare();
					mediaPlayer.start();

				} catch (IllegalStateException e) {
					Log.v("mylog", "error1!");
					e.printStackTrace();

				} catch (IOException e) {
					Log.v("mylog", "error2!");
					e.printStackTrace();
				}
			}

			regenerateSprites();
			resetTruckPosition();
			resetMaze();
			mGems.reset();
			randomizeFutures();
			assignFutureData(mfuture);
		}

		public void randomizeFutures()
		{
			mfuture.randomise(mUnitWidth, mUnitHeight, mTruck, mMaze, null, mGems);
		}

		/**
		 * Centre cell by integer division, e.g. (4,8) on a 9x16 grid.
		 */
		public void resetTruckPosition() { mTruck.setPosition(mUnitWidth / 2, mUnitHeight / 2); }

		public void resetMaze() { mMaze.reset(mUnitWidth, mUnitHeight); }


		/**
		 * Left empty because all sizes come from the display metrics read in the constructor.
		 */
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		}

		// sensor interception
		public void onSensorChanged(SensorEvent event)
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				// Axis 1 drives the vertical choice and axis 0 the horizontal one. With
				// values[0]=3 and values[1]=-1, the second test wins and the truck turns LEFT.
				float xSens = event.values[1];
				float ySens = event.values[0];
				//set the direction of movement to the direction of the biggest float
				if(xSens > 0.0f && abs(xSens) > abs(ySens))
					direction = Direction.DOWN;
				else if (ySens > 0.0f && abs(ySens) >= abs(xSens))
					direction = Direction.LEFT;
				else if(xSens <= 0.0f && abs(xSens) > abs(ySens))				
					direction = Direction.UP;
				else if(ySens <= 0.0f && abs(ySens) >= abs(xSens))
					direction = Direction.RIGHT;


			}
		}

		// Restart the game when touch
		public boolean onTouchEvent(MotionEvent event){
			// Every touch event, including moves and lifts, calls Resume, so touching also
			// dismisses the pause or game-over text.
			Resume();	
			return true;
		}
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) { }	

		// Used for drawing multiline strings
		private void drawString(Canvas canvas, Paint paint, String str, int x, int y){
			// h is still 0 while the first line is drawn and is set afterwards, so later lines are
			// spaced by the first line's height plus 8; a 30 px first line puts the second at y +
			// 38.
			String[] lines = str.split("\n");
			int h = 0;
			Rect bounds=new Rect();
			for(int i = 0; i < lines.length; i++){
				canvas.drawText(lines[i], x, y+(i*h), paint);
				paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
				if(i == 0)
					h = bounds.height() + 8;	// 8 is the border padding
			}
		}

		// absolute value of a float
		private float abs(float x) {
			return (x >= 0) ? x: -x;
		}

		// Draw objects not only at center, but also on the boarders, to make it like little planet, can appearing any time
		private void drawObject(Canvas c, Bitmap b, float xo, float xc, float yo, float yc, float xPos, float yPos){
			// Grid y grows upward from the bottom row at yo. With a 1920 px canvas and 120 px
			// cells, yo is 1800, row 0 is drawn at 1800 and row 15 at 0.
			float x = xo + xPos * xc;
			float y = yo - yPos * yc;
			c.drawBitmap(b, x, y, null);
			// Objects on a border cell are drawn again one cell beyond the opposite edge, and
			// corner cells also at the diagonal position, so the board wraps around visually.
			if (xPos == 0)
			{
				float gx = xo + mUnitWidth * xc;
				c.drawBitmap(b, gx, y, null);		// right
			}
			if (xPos == mUnitWidth-1)
			{
				float gx = xo - xc;
				c.drawBitmap(b, gx, y, null);		// left
			}
			if (yPos == 0)
			{
				float gy = yo - mUnitHeight * yc;
				c.drawBitmap(b, x, gy, null);		// up
			}
			if (yPos == mUnitHeight-1)
			{
				float gy = yo + yc;
				c.drawBitmap(b, x, gy, null);		// down
			}
			if (xPos == 0 && yPos == 0)
			{
				float gx = xo + mUnitWidth * xc;
				float gy = yo - mUnitHeight * yc;
				c.drawBitmap(b, gx, gy, null);		// up right
			}
			if (xPos == 0 && yPos == mUnitHeight-1)
			{
				float gx = xo + mUnitWidth * xc;
				float gy = yo + yc;
				c.drawBitmap(b, gx, gy, null);		// down right
			}
			if (xPos == mUnitWidth-1 && yPos == 0)
			{
				float gx = xo - xc;
				float gy = yo - mUnitHeight * yc;
				c.drawBitmap(b, gx, gy, null);		// up left
			}
			if (xPos == mUnitWidth-1 && yPos == mUnitHeight-1)
			{
				float gx = xo - xc;
				float gy = yo + yc;
				c.drawBitmap(b, gx, gy, null);		// down left
			}
		}
		
		// Major part of drawing
		@SuppressLint("DrawAllocation")
		protected void onDraw(Canvas canvas){
			// The full-screen background covers the previous frame.
			canvas.drawBitmap(mBmpBg, 0, 0, null);
			
			if (direction == null)
				direction = Direction.DOWN;
			
			if (mRunning)
			{
				//Handle the truck hitting the exchange
				if(mExchange.TestCollision(mTruck))
				{
					load =0;
					if(soundOn)
						soundPool.play(soundDump, 2, 2, 0, 0, 1);
		    		readData(); 
				}

				//Handle the truck hitting futures
				if( mfuture.TestCollision(mTruck.getParticle())){
					// With load 4, capacity 6 and a weight-3 future, 7 exceeds 6, so the pickup is
					// refused and the future stays where it is.
					if (load + mfuture.getWeight() > mTruck.getCapacity())		// full
					{
						if(soundOn)
							soundPool.play(soundFull, 2, 2, 0, 0, 1);
					}
					else													// success load
					{
						load = load + mfuture.getWeight();
						if(soundOn)
							soundPool.play(soundEat, 2, 2, 0, 0, 1);
						// Double points and a rising market each double the price, but they never
						// stack: the first true branch wins.
						if(mTruck.isDoublepoints())							// Double points
						{
							mTruck.addMoney(2*mfuture.getPrice());
						}
						else if(mfuture.getChange()>0)						// Rising market
						{
							mTruck.addMoney(2*mfuture.getPrice());
						}
						else   										//Normal game price
						{
							mTruck.addMoney(mfuture.getPrice());	
						}

						// A rising future shortens the tick and a falling one lengthens it; 400
						// becoming 350 raises the readout from 30 to 40 km/h.
						if(mfuture.getChange()>0 && mSpeed > 50)			//speed control
						{
							if(soundOn)
								soundPool.play(soundFast, 2, 2, 0, 0, 1);
							mSpeed -= 50;
							// A cancelled task cannot be reused, purge removes it from the queue,
							// and the zero delay gives one immediate extra frame.
							aUpdateEvent.cancel();
							autoUpdate.purge();
							aUpdateEvent = new TruckTimer();
							autoUpdate.schedule(aUpdateEvent, 0, mSpeed);
						}
						else if(mfuture.getChange()<=0 && mSpeed < MAX_WAIT)
						{
							if(soundOn)
								soundPool.play(soundSlow, 2,2, 0,0,1);
							mSpeed += 50;
							aUpdateEvent.cancel();
							autoUpdate.purge();
							aUpdateEvent = new TruckTimer();
							autoUpdate.schedule(aUpdateEvent, 0, mSpeed);
						}
						// The future moves only after a successful load; a refused pickup leaves
						// it in place.
						mfuture.randomise(mUnitWidth, mUnitHeight, mTruck, mMaze, null, mGems);
						mTruck.setDoublepoints(false);
					}
				}
				// Runs every frame, so new quotes appear once the reading thread finishes, and a
				// future whose type was re-randomised gets the matching name and weight.
				assignFutureData(mfuture);
				
	    		//Handle the truck hitting the gems
				mGems.progress(mGemsEnabled, mGemFrequency, mGemLife, mUnitWidth, mUnitHeight, mMaze, mTruck, mfuture);
				// The gem handling may override the heading chosen by the accelerometer.
				direction = mGems.doEvent(mUnitWidth, mUnitHeight, mMaze, mTruck, mfuture, direction);
	    		
	    		//check if the boost bars are active, and possibly adjust the speed
	    		if (mTruck.isBoost() && mSpeed > 50)
				{	
					if(soundOn)
						soundPool.play(soundEat, 2, 2, 0, 0, 1);
					
					if(soundOn)
						soundPool.play(soundFast, 2, 2, 0, 0, 1);
					
					mSpeed -= 50;
					mTruck.setBoost(false);
					aUpdateEvent.cancel();
					autoUpdate.purge();
					aUpdateEvent = new TruckTimer();
					autoUpdate.schedule(aUpdateEvent, 0, mSpeed);
				}
				
				//check if slow down the speed
				if(mTruck.isSlowdown() && mSpeed == MAX_WAIT)
				{
					if(soundOn)
						soundPool.play(soundEat, 2, 2, 0, 0, 1);
					
					mTruck.setSlowdown(false);
				}
				
				if(mTruck.isSlowdown() && mSpeed != MAX_WAIT)
				{
					mSpeed = MAX_WAIT;
					if(soundOn)
						soundPool.play(soundEat, 2, 2, 0, 0, 1);
					if(soundOn)
						soundPool.play(soundSlow, 2,2, 0,0,1);
					mTruck.setSlowdown(false);
					aUpdateEvent.cancel();
					autoUpdate.purge();
					aUpdateEvent = new TruckTimer();
					autoUpdate.schedule(aUpdateEvent, 0, mSpeed);
				}
				
	    		//tell the truck to move
	    		mTruck.updatePositions(direction, mUnitWidth, mUnitHeight);
	    		
	    		//check if the truck collided with a wall
	    		if (mTruck.TestCollision(mMaze)){
					if(soundOn)
						soundPool.play(soundDie, 2, 2, 0, 0, 1);
	    			mTitle = getText(R.string.game_over).toString().concat(" ".concat(String.valueOf(mTruck.getMoney())));	
	    			mText = "";
	    			mediaPlayer.stop();
	    			mSpeed = MAX_WAIT;
	    			aUpdateEvent.cancel();
	    			autoUpdate.purge();
	    			aUpdateEvent = new TruckTimer();
	    			autoUpdate.schedule(aUpdateEvent, 0, mSpeed);
					mRequiresReset = true;
					mRunning = false;
				}
			}

			// No drawing before starting
			if (mDisplayable)
			{
				// Cells are square, and yo is the top pixel of the bottom row.
				float xs = mUnitSize;
				float ys = mUnitSize;
				float xo = 0;
				float yo = canvas.getHeight() - ys;
				int count, i;		
				
				// Start the drawing
				mTextPaint.setStyle(Paint.Style.STROKE);
				mTextPaint.setStyle(Paint.Style.FILL);

				// Draw the Exchange
						
				count = mMaze.getParticleCount();
				drawObject(canvas, mBmpExchange, xo, xs, yo, ys, mExchange.GetX(), mExchange.GetY());
				// Draw the maze
				for(i = 0; i < count; ++i)
					drawObject(canvas, mBmpBrick, xo, xs, yo, ys, mMaze.getPosX(i), mMaze.getPosY(i));

				// Draw the gems
				count = mGems.getParticleCount();
				// Gem types must stay within 0..2 to index mBmpGems.
				for(i = 0; i < count; ++i)
					drawObject(canvas, mBmpGems[mGems.getType(i)], xo, xs, yo, ys, mGems.getPosX(i), mGems.getPosY(i));
										
				// Draw the futures
				drawObject(canvas, mBmpFutures[mfuture.getType()], xo, xs, yo, ys, mfuture.GetX(), mfuture.GetY());

				// Draw the truck
				if (mTruck.isDoublepoints())			// time to reward
					mMoneyPaint.setARGB(150, 255, 0, 0);
				else
					mMoneyPaint.setARGB(150, 255, 255, 255);
				// The load text turns red only when the load exactly equals the capacity.
				if (load == mTruck.getCapacity())		// truck full
					mLoadPaint.setARGB(200, 255, 0, 0);
				else
					mLoadPaint.setARGB(150, 255, 255, 255); 
				// Fixed pixel offsets, not scaled to the cell size or the screen.
				canvas.drawText(load+"/"+mTruck.getCapacity(), mPixWidth / 2, 90, mLoadPaint);
				canvas.drawText("$" + mTruck.getMoney(), mPixWidth / 2, mPixHeight / 2 + 350, mMoneyPaint);
				drawObject(canvas, mBmpTruck, xo, xs, yo, ys, mTruck.getPosX(), mTruck.getPosY());		
				
				//Show data
				if (showText)
				{
					// Red marks a rising future and green a falling or unchanged one.
					if(mfuture.getChange()>0){
						mDataPaint.setARGB(150, 255, 0, 0);
					}
						
					if(mfuture.getChange() <= 0){
						mDataPaint.setARGB(150, 0, 255, 0);
					}
						
					canvas.drawText(""+mfuture.getName(), mPixWidth / 2, mPixHeight-200, mDataPaint);
					canvas.drawText("$" + mfuture.getPrice() + "   /   " + mfuture.getChange()+"%", mPixWidth / 2, mPixHeight-150, mDataPaint);		
					canvas.drawText(""+mfuture.getUpdateTime(), mPixWidth / 2, mPixHeight-100, mDataPaint);
				}
				
				//Show speed
				canvas.drawText((110-0.2*mSpeed)+"km/h", mPixWidth / 2, mPixHeight-10, mSpeedPaint);

				//show timer for current gems
				count = mGems.getParticleCount();
				// Each gem's remaining life is drawn left to right from x = 80 at mid-height,
				// coloured by gem type.
				int xOff = 0;
				Rect bounds=new Rect();
				for(i = 0; i < count; ++i)
				{
					switch(mGems.getType(i))
					{
						case 0: mMoneyPaint.setARGB(180, 150, 150, 255); break;
						case 1: mMoneyPaint.setARGB(180, 150, 255, 150); break;
						case 2: mMoneyPaint.setARGB(180, 255, 150, 150); break;
						default: break;
					}
					String txt = "" + mGems.getLife(i) + " ";
					canvas.drawText(txt, 80 + xOff, mPixHeight / 2, mMoneyPaint);
					mMoneyPaint.getTextBounds("" + mGems.getLife(i) + " ", 0, txt.length(), bounds);
					// Advances by the measured text width plus an 80 px gap.
					xOff += bounds.width() + 80;
				}

				// Resets the colour changed by the gem timers for the next use of this paint.
				mMoneyPaint.setARGB(180, 255, 255, 255);
			}

			// Print the message
			if (!mRunning)
			{
				// mText is empty after a game over, so only the result line shows then.
				drawString(canvas, mTextPaint, mTitle, mPixWidth / 2, mPixHeight / 3);
				drawString(canvas, mTouchtoPlayPaint, mText, mPixWidth / 2, mPixHeight / 3 + 100);	
			}
		}
	}
}
