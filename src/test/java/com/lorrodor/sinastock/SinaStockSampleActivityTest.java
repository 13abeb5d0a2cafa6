package com.lorrodor.sinastock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lorrodor.busytruck.R;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(10, shown.split("\\$").length - 1);

		text.setText("");
		assertEquals(shown, waitForText(text));

		sample.findViewById(R.id.stopButton).performClick();
		Thread.sleep(1500);
		text.setText("");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text.getText().toString());
	}

	private static String waitForText(TextView text) throws InterruptedException {
		for (int i = 0; i < 100 && text.getText().length() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text.getText().toString();
	}
}
