/*
 * Tests the sample screen that shows ten futures in one text view. Start fills the view and keeps
 * refilling it, and stop ends the refills. With a failing service, the update thread asks about
 * once a second and is gone once the screen is destroyed. The checks use real sleeps and idle the
 * main looper so that posted updates reach the view.
 */
package com.lorrodor.sinastock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lorrodor.busytruck.R;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.QuoteServiceStub;

@RunWith(RobolectricTestRunner.class)
public class SinaStockSampleActivityTest {

	@BeforeClass
	public static void startQuoteService() throws IOException {
		QuoteServiceStub.serveQuotes();
	}

	@Test
	public void startShowsTenFuturesEverySecondUntilStop() throws Exception {
		SinaStockSampleActivity sample = Robolectric.setupActivity(SinaStockSampleActivity.class);
		TextView text = sample.findViewById(R.id.txt);

		sample.findViewById(R.id.startButton).performClick();
		String shown = waitForText(text);
		assertTrue(shown.startsWith("COMEX GOLD\n$1785.4    (0.62%)\n"));
		assertTrue(shown.endsWith("LME ALUMINUM\n$2246.5    (0.29%)\n14:29:50   2026-12-11\n"));
		// Each quote has one dollar sign, so the split's piece count less one counts the quotes.
		assertEquals(10, shown.split("\\$").length - 1);

		text.setText("");
		assertEquals(shown, waitForText(text));

		sample.findViewById(R.id.stopButton).performClick();
		// The first wait lets any update already under way land before the text is blanked.
		Thread.sleep(1500);
		text.setText("");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text.getText().toString());
	}

	@Test
	public void aFailingServiceIsAskedOnceASecondAndLeavingEndsTheLoop() throws Exception {
		String market = System.getProperty("sinastock.url");
		AtomicInteger requests = new AtomicInteger();
		HttpServer failing = SinaStockClientTest.failingService(0, requests);
		try {
			ActivityController<SinaStockSampleActivity> controller = Robolectric.buildActivity(SinaStockSampleActivity.class).setup();
			controller.get().findViewById(R.id.startButton).performClick();
			Thread.sleep(1500);
			controller.pause().stop().destroy();
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				// The update thread is found by its stack, through the run frame of a nested class
				// named UpdateThread, and must end within three seconds.
				if (Arrays.toString(thread.getValue()).contains("$UpdateThread.run")) {
					thread.getKey().join(3000);
					assertFalse(thread.getKey().isAlive());
				}
			}
			// Three or fewer requests in 1.5 s shows that a failure does not make it ask again at
			// once.
			assertTrue(requests.toString(), requests.get() <= 3);
		} finally {
			System.setProperty("sinastock.url", market);
			failing.stop(0);
		}
	}

	private static String waitForText(TextView text) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, and returns the text even if it is
		// still empty.
		for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text.getText().toString();
	}
}
