/*
 * Plays BusyTruckPlayActivity on a Robolectric phone screen and checks the game by what it draws.
 * launch adds an accelerometer and media info, builds the activity and pulls the view's live
 * truck, future, gems and maze out by reflection. It also waits for the first market reading and
 * turns off random gems. Tests then steer with touch and tilt and place futures and gems by hand.
 * Each frame call draws one frame into a canvas that records every string drawn, so assertions
 * read both the text on screen and the truck's cell.
 */
package com.lorrodor.busytruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lorrodor.sinastock.SinaStockClientTest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

import stubs.QuoteServiceStub;

/** The game on a 1080 x 1920 phone, which makes a board of 9 x 16 cells. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusyTruckPlayActivityTest {

	// the quotes in stubs/quotes.txt: gold rises, natural gas falls
	private static final int GOLD = 0, GAS = 2, SOY = 3;

	/**
	 * Holds only the strings from the latest frame, because frame clears it first.
	 */
	private final List<String> screen = new ArrayList<String>();
	private ActivityController<BusyTruckPlayActivity> controller;
	private BusyTruckPlayActivity game;
	private BusyTruckPlayActivity.TruckView view;
	private Truck truck;
	private Futures future;
	private GemList gems;
	private Maze maze;
	private Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@BeforeClass
	public static void startQuoteService() throws IOException {
		QuoteServiceStub.serveQuotes();
	}

	@Before
	public void launch() throws Exception {
		// Gives every media source a 1000 ms length with no preparation delay, so the activity's
		// music and sounds can load.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(sensorManager()).addSensor(accelerometer);
		controller = Robolectric.buildActivity(BusyTruckPlayActivity.class).setup();
		game = controller.get();
		view = (BusyTruckPlayActivity.TruckView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// These are the game's own objects, so moving them here moves them in the game.
		truck = field(view, "mTruck");
		future = field(view, "mfuture");
		gems = field(view, "mGems");
		maze = field(view, "mMaze");
		awaitMarket();
		// no gems but those that a test makes
		Field enabled = BusyTruckPlayActivity.class.getDeclaredField("mGemsEnabled");
		enabled.setAccessible(true);
		enabled.set(game, false);
	}

	@Test
	public void touchStartsTheGameAndTiltSteersThroughTheEdges() {
		frame();
		assertTrue(screen.contains("Busy Truck"));
		assertTrue(screen.contains("Touch the screen to play"));

		touch();
		assertEquals(4, truck.getParticle().GetX());
		tilt(5, 0);			// left edge down
		// There are nine columns, 0 to 8: moving left from column 0 comes out at column 8, so that
		// edge ends nothing in row 8.
		for (int x : new int[] {3, 2, 1, 0, 8, 7}) {
			frame();
			assertEquals(x, truck.getParticle().GetX());
			assertEquals(8, truck.getParticle().GetY());
		}
		assertFalse(screen.contains("Busy Truck"));

		tilt(0, -5);		// top edge down
		frame();
		assertEquals(9, truck.getParticle().GetY());
	}

	@Test
	public void aWallEndsTheGameWithTheMoneyOnScreenAndATouchRestarts() {
		touch();
		truck.addMoney(12.5f);
		truck.setPosition(1, 3);
		// This keeps the future off the truck's path. A wall left of (1,3) then ends the game on
		// the first frame, and the truck stays in row 3.
		future.MoveParticle(7, 13);
		tilt(5, 0);
		frame();
		assertTrue(screen.toString(), screen.contains("Game over! Money: 12.5"));
		assertEquals(3, truck.getParticle().GetY());

		touch();
		assertEquals(0f, truck.getMoney(), 0f);
		assertEquals(4, truck.getParticle().GetX());
	}

	@Test
	public void aPickupLoadsItsWeightAndPaysItsPriceTwiceWhenRising() {
		touch();
		pickUp(GOLD);
		// Gold rises in the quotes, so its price is paid twice; its weight of 3 gives a load of
		// 3/6.
		assertEquals(2 * 1785.40f, truck.getMoney(), 0.01f);
		assertTrue(screen.contains("3/6"));
		assertTrue(screen.contains("40.0km/h"));

		pickUp(GAS);
		// Natural gas falls, so its price is added once; its weight of 1 takes the load to 4/6.
		assertEquals(2 * 1785.40f + 2.684f, truck.getMoney(), 0.01f);
		assertTrue(screen.contains("4/6"));
		assertTrue(screen.contains("30.0km/h"));

		pickUp(SOY);
		assertTrue(screen.contains("6/6"));
	}

	@Test
	public void aPickupPastTheCapacityIsRefused() {
		touch();
		pickUp(SOY);
		pickUp(SOY);
		float money = truck.getMoney();
		// Two soy make 4/6, and gold's 3 would make 7, so this pickup is refused.
		pickUp(GOLD);
		assertTrue(screen.contains("4/6"));
		assertEquals(money, truck.getMoney(), 0f);
		// The refused gold stays in the truck's column, one row below it.
		assertEquals(GOLD, future.getType());
		assertEquals(truck.getParticle().GetX(), future.GetX());
		assertEquals(truck.getParticle().GetY(), future.GetY() - 1);
		assertTrue(soundPool().wasResourcePlayed(R.raw.full));
	}

	@Test
	public void theMarketDataShowsUnderTheBoard() {
		touch();
		placeFuture(SOY);
		frame();
		assertTrue(screen.contains("CBOT Soy"));
		// Price and change are joined by spaced slashes, and time and date by two spaces.
		assertTrue(screen.contains("$1228.25   /   1.15%"));
		assertTrue(screen.contains("14:29:58  2026-12-11"));
	}

	@Test
	public void standingOnTheExchangeEmptiesTheLoadAndReadsTheMarket() throws Exception {
		touch();
		pickUp(GAS);
		assertTrue(screen.contains("1/6"));
		Object market = game.futures;
		// (4,8) is the start cell, where the exchange is. The future is moved away so that only
		// the exchange acts.
		truck.setPosition(4, 8);
		future.MoveParticle(7, 13);
		frame();
		assertTrue(screen.contains("0/6"));
		awaitMarket();
		assertNotSame(market, game.futures);
		assertTrue(soundPool().wasResourcePlayed(R.raw.dump));
	}

	@Test
	public void aMarketThatIsDownOrSlowHoldsUpNoFrame() throws Exception {
		String market = System.getProperty("sinastock.url");
		// This service answers every request after one second with a server error and points
		// sinastock.url at itself, so the relaunch below reads from it.
		HttpServer down = SinaStockClientTest.failingService(1000, new AtomicInteger());
		try {
			launch();
			touch();
			truck.setPosition(4, 8);
			long start = System.nanoTime();
			frame();
			// The frame must end well before the one-second answer, so the frame does not wait for
			// the reading; the load is still emptied.
			assertTrue(System.nanoTime() - start < 500_000_000L);
			assertTrue(screen.contains("0/6"));
		} finally {
			System.setProperty("sinastock.url", market);
			down.stop(0);
		}
	}

	@Test
	public void gemsComeMoreOftenTheMoreFuturesRise() throws Exception {
		Field frequency = BusyTruckPlayActivity.class.getDeclaredField("mGemFrequency");
		frequency.setAccessible(true);
		assertEquals(30 + 3 * 3, frequency.get(game));	// gold, soy and crude oil rise
	}

	@Test
	public void aGemCountsDownOnScreenAndVanishesAtZero() {
		touch();
		// Frequency 1000 makes a new gem certain, since nextInt(1000) is always below 1000; life 3
		// makes it last three frames.
		gems.progress(true, 1000, 3, 9, 16, maze, truck, future);
		frame();
		assertTrue(screen.contains("2 "));
		frame();
		assertTrue(screen.contains("1 "));
		frame();
		// Each frame ages the gem by one, so the countdown shows 2, then 1, and at 0 the gem is
		// removed.
		assertEquals(0, gems.getParticleCount());
	}

	@Test
	public void aDiamondSpeedsUpAnEmeraldSlowsDownARubyDoublesTheNextPickup() {
		touch();
		collectGem(0);
		// Each diamond adds 10 km/h, giving 40 and then 50, and the emerald brings the speed to
		// 30.
		assertTrue(screen.contains("40.0km/h"));
		assertTrue(soundPool().wasResourcePlayed(R.raw.fast));
		collectGem(0);
		assertTrue(screen.contains("50.0km/h"));
		collectGem(1);
		assertTrue(screen.contains("30.0km/h"));
		assertEquals(0, gems.getParticleCount());

		collectGem(2);
		pickUp(GAS);
		// The ruby doubles the next pickup even though gas falls, so 2.684 is paid twice. The
		// pickup after it pays once, for 3 × 2.684 in all.
		assertEquals(2 * 2.684f, truck.getMoney(), 0.001f);
		pickUp(GAS);
		assertEquals(3 * 2.684f, truck.getMoney(), 0.001f);
	}

	@Test
	public void soundPlaysWhenEnabled() throws Exception {
		MediaPlayer music = field(game, "mediaPlayer");
		assertTrue(music.isPlaying());
		touch();
		pickUp(GAS);
		truck.setPosition(0, 3);
		frame();
		assertTrue(soundPool().wasResourcePlayed(R.raw.eat));
		assertTrue(soundPool().wasResourcePlayed(R.raw.die));
	}

	@Test
	public void soundAndMarketDataTurnedOffInHelpActivityStayOffWhenTheGameResumes() throws Exception {
		// Opens the settings as the game does, then builds a HelpActivity from that intent while
		// the game is paused. Entries 0 and 1 turn off sound and market data.
		shadowOf(game).clickMenuItem(R.id.preferences);
		Intent settings = shadowOf(game).getNextStartedActivity();
		controller.pause();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, settings).setup().get();
		HelpActivityTest.click(help, 0);
		HelpActivityTest.click(help, 1);
		controller.resume();

		shadowOf(game).clickMenuItem(R.id.play);
		MediaPlayer music = field(game, "mediaPlayer");
		assertFalse(music.isPlaying());
		// Drops the plays recorded so far, so the checks below see only this game.
		soundPool().clearPlayed();
		pickUp(GOLD);
		// Pickups still pay from the quotes; only the market text under the board is gone.
		assertEquals(2 * 1785.40f, truck.getMoney(), 0.01f);
		assertFalse(screen.contains("COMEX Gold"));
		truck.setPosition(0, 3);
		frame();
		assertTrue(screen.contains("Game over! Money: 3570.8"));
		assertTrue(soundPool().getResourcePlaybacks(R.raw.eat).isEmpty());
		assertTrue(soundPool().getResourcePlaybacks(R.raw.fast).isEmpty());
		assertTrue(soundPool().getResourcePlaybacks(R.raw.die).isEmpty());
	}

	@Test
	public void theMenuPausesPlaysResumesAndOpensThePreferences() {
		Menu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		assertEquals("Pause", menu.getItem(0).getTitle().toString());
		assertEquals(R.id.preferences, menu.getItem(3).getItemId());

		touch();
		truck.addMoney(5);
		shadowOf(game).clickMenuItem(R.id.pause);
		frame();
		assertTrue(screen.contains("Paused"));
		assertEquals(8, truck.getParticle().GetY());

		shadowOf(game).clickMenuItem(R.id.resume);
		frame();
		// Resuming carries on the same game: one frame moves the truck up a row, and the money is
		// kept.
		assertEquals(7, truck.getParticle().GetY());
		assertEquals(5f, truck.getMoney(), 0f);

		shadowOf(game).clickMenuItem(R.id.play);
		// Play starts a new game, which resets the money and the start row.
		assertEquals(0f, truck.getMoney(), 0f);
		assertEquals(8, truck.getParticle().GetY());

		shadowOf(game).clickMenuItem(R.id.preferences);
		assertEquals(HelpActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		frame();
		assertTrue(screen.contains("Paused"));
	}

	@Test
	public void theFrameTimerEndsWithTheGame() throws Exception {
		controller.pause().stop().destroy();
		assertCancelled(field(game, "autoUpdate"));
	}

	@Test
	public void newFuturesAndGemsLandOnlyOnFreeCells() {
		for (int i = 0; i < 50; i++) {
			// Life 1000 keeps every gem alive, and frequency 1000 adds one each round, so 50 gems
			// end up on the board. After each round the future moves, avoiding all of them.
			gems.progress(true, 1000, 1000, 9, 16, maze, truck, future);
			future.randomise(9, 16, truck, maze, null, gems);
		}
		for (int i = 0; i < gems.getParticleCount(); i++) {
			Particle gem = new Particle((int) gems.getPosX(i), (int) gems.getPosY(i));
			assertFalse(maze.TestCollision(gem) || gem.TestCollision(truck.getParticle()));
			assertTrue(gems.getType(i) < 3);
			assertFalse(gem.TestCollision(future));
		}
	}

	private void pickUp(int type) {
		// Truck and future share a cell and the gems are cleared, so the one frame picks up
		// exactly this future.
		placeFuture(type);
		truck.setPosition(2, 10);
		future.MoveParticle(2, 10);
		gems.reset();
		frame();
	}

	private void placeFuture(int type) {
		// Redraws until the wanted type comes up, a one-in-six chance each time; assignFutureData
		// then copies in that type's quote.
		do
			view.randomizeFutures();
		while (future.getType() != type);
		game.assignFutureData(future);
	}

	/** Puts the truck on a new gem of the type, away from the wall below it. */
	private void collectGem(int type) {
		do {
			gems.reset();
			// A reset followed by progress with frequency 1000 leaves exactly one new gem at index
			// 0. The loop keeps only a gem of the type in columns 1 to 7 and at row 2 or greater.
			gems.progress(true, 1000, 20, 9, 16, maze, truck, future);
		} while (gems.getType(0) != type || gems.getPosX(0) < 1 || gems.getPosX(0) > 7 || gems.getPosY(0) < 2);
		truck.setPosition((int) gems.getPosX(0), (int) gems.getPosY(0));
		frame();
	}

	/** Waits for the market readings under way. */
	private static void awaitMarket() throws InterruptedException {
		// Joins each live thread named market data; with none running, it returns at once.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("market data"))
				thread.join();
	}

	private void frame() {
		screen.clear();
		// Only drawText with a String is captured; every other drawing call goes into the bitmap.
		view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				screen.add(text);
			}
		});
	}

	private void touch() {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 900, 0));
	}

	private void tilt(float x, float y) {
		shadowOf(sensorManager()).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, 9.8f}).build());
	}

	private SensorManager sensorManager() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	private ShadowSoundPool soundPool() {
		try {
			return shadowOf((SoundPool) field(game, "soundPool"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A cancelled timer takes no new task. */
	static void assertCancelled(Timer timer) {
		// Timer.schedule throws IllegalStateException once the timer has been cancelled.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// Finds only fields declared on the owner's own class, not inherited ones. The cast is
		// unchecked, so a wrong type fails where the caller uses the value.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
