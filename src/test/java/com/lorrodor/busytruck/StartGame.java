package com.lorrodor.busytruck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import stubs.QuoteServiceStub;

/**
 * The start: plays the game on a phone-sized screen with Robolectric as its host and the quote
 * service's stand-in from stubs/, then writes the screen to target/busytruck.png.
 * Run it with: mvn -q test -Dtest=StartGame
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

	@Test
	public void play() throws Exception {
		// Served first, since setting up the game starts a market reading.
		QuoteServiceStub.serveQuotes();
		// the device: media for the sounds and an accelerometer
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		Activity game = Robolectric.buildActivity(BusyTruckPlayActivity.class).setup().get();
		View screen = game.getWindow().getDecorView();
		View truckView = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Setup has laid out the decor view, so its size is the screen's.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas display = new Canvas(picture);
		// The start screen, kept if no frame follows.
		screen.draw(display);

		// The centre of the 1080 x 1920 screen; the touch starts play.
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 540, 960, 0));
		// the left edge tilted down
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {4, 0, 9}).build());
		// the display draws each frame that the game's timer asks for
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			// Runs what the timer posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			// Draws only when the view was invalidated since the last draw.
			if (truckView.isDirty())
				screen.draw(display);
		}

		File file = new File("target/busytruck.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The game's screen: " + file.getAbsolutePath());
	}
}
