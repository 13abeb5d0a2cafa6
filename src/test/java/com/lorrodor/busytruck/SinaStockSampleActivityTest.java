/*
 * Tests the futures data screen with real waits; ticks applies the screen's posted updates by
 * idling the main looper. The first test checks that start fills the fields with quote text and
 * colours, and that a field blanked after stop stays blank. It then checks that a second start
 * refills it. The second test checks that a one-second service answer holds up no task on the main
 * looper, and that destroying the screen cancels its timer.
 */
package com.lorrodor.busytruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.lorrodor.sinastock.SinaStockClientTest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.QuoteServiceStub;

/** The futures data screen. */
@RunWith(RobolectricTestRunner.class)
public class SinaStockSampleActivityTest {

	@BeforeClass
	public static void startQuoteService() throws IOException {
		QuoteServiceStub.serveQuotes();
	}

	@Test
	public void startFillsSixFieldsStopHaltsAndStartGoesOn() throws Exception {
		SinaStockSampleActivity screen = Robolectric.setupActivity(SinaStockSampleActivity.class);
		TextView gold = screen.findViewById(R.id.txt1);
		TextView wheat = screen.findViewById(R.id.txt6);

		screen.findViewById(R.id.startButton).performClick();
		ticks(2);
		assertEquals("COMEX GOLD\n$1785.4    (0.62%)\n14:30:05   2026-12-11\n", gold.getText().toString());
		// Each field holds the name, the price with its change, and the time with its date, on
		// three lines. Gold is drawn in pure red and wheat in pure green.
		assertEquals(Color.rgb(255, 0, 0), gold.getCurrentTextColor());
		assertTrue(wheat.getText().toString().startsWith("CBOT WHEAT\n"));
		assertEquals(Color.rgb(0, 255, 0), wheat.getCurrentTextColor());

		screen.findViewById(R.id.stopButton).performClick();
		gold.setText("");
		// With the timer stopped, nothing refills the blanked field.
		ticks(2);
		assertEquals("", gold.getText().toString());

		screen.findViewById(R.id.startButton).performClick();
		ticks(2);
		assertTrue(gold.getText().toString().startsWith("COMEX GOLD\n"));
		screen.findViewById(R.id.stopButton).performClick();
	}

	@Test
	public void aSlowMarketHoldsUpNoTickAndTheTimerEndsWithTheScreen() throws Exception {
		String market = System.getProperty("sinastock.url");
		HttpServer slow = SinaStockClientTest.failingService(1000, new AtomicInteger());
		try {
			ActivityController<SinaStockSampleActivity> controller = Robolectric.buildActivity(SinaStockSampleActivity.class).setup();
			controller.get().findViewById(R.id.startButton).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// idle runs the work posted by the start click. The 600 ms wait gives the
			// twice-a-second timer time to post a tick while the service is still answering.
			Thread.sleep(600);
			long start = System.nanoTime();
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertTrue(System.nanoTime() - start < 500_000_000L);

			controller.pause().stop().destroy();
			BusyTruckPlayActivityTest.assertCancelled(BusyTruckPlayActivityTest.field(controller.get(), "autoUpdate"));
		} finally {
			System.setProperty("sinastock.url", market);
			slow.stop(0);
		}
	}

	/** Lets the screen's timer tick, twice a second, and runs what it posts. */
	private static void ticks(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
