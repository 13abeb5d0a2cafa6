/*
 * Tests SinaStockClient against the quote service that QuoteServiceStub starts. It covers the
 * order and fields of quotes, a parse error for an unknown code, an HttpException for an answer
 * other than 200, and the parsing of one line. failingService is shared with the activity tests to
 * point the client at a slow service that always fails.
 */
package com.lorrodor.sinastock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.httpclient.HttpException;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.QuoteServiceStub;

public class SinaStockClientTest {

	private static QuoteServiceStub quotes;

	@BeforeClass
	public static void startQuoteService() throws IOException {
		quotes = QuoteServiceStub.serveQuotes();
	}

	/**
	 * Points the client at a quote service that counts the requests and answers each with a server
	 * error after the delay; the caller sets sinastock.url back.
	 */
	public static HttpServer failingService(int delayMillis, AtomicInteger requests) throws IOException {
		// Port 0 takes any free loopback port, and the cached thread pool lets slow requests run
		// side by side.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			try {
				Thread.sleep(delayMillis);
			} catch (InterruptedException e) {
			}
			// Status 500 with length -1 sends a response with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// The client reads this property on every request, so its next call comes here.
		System.setProperty("sinastock.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/list=");
		return server;
	}

	@Test
	public void getStockInfoReadsTheQuotesInTheOrderOfTheCodes() throws Exception {
		List<SinaStockInfo> list = SinaStockClient.getInstance().getStockInfo(new String[] {"hf_NG", "hf_GC", "hf_AHD"});

		assertEquals(3, list.size());
		assertEquals("NG", list.get(0).getName());
		assertEquals(-2.51f, list.get(0).getChange(), 0f);
		assertEquals("GC", list.get(1).getName());
		assertEquals(1785.40f, list.get(1).getCurrentPrice(), 0f);
		assertEquals("LME ALUMINUM\n$2246.5    (0.29%)\n14:29:50   2026-12-11\n", list.get(2).toString());
		assertEquals(15320, list.get(2).getVolume());
	}

	@Test
	public void aCodeThatTheServiceDoesNotHoldIsAParseError() {
		assertThrows(SinaStockInfo.ParseStockInfoException.class,
				() -> SinaStockClient.getInstance().getStockInfo(new String[] {"hf_GC", "hf_XX"}));
	}

	@Test
	public void anAnswerOtherThan200IsAnHttpException() {
		// Swapping the path makes the service answer with another status, and finally puts the
		// address back for the other tests.
		System.setProperty("sinastock.url", quotes.getListUrl().replace("list=", "nothing="));
		try {
			assertThrows(HttpException.class, () -> SinaStockClient.getInstance().getStockInfo(new String[] {"hf_GC"}));
		} finally {
			System.setProperty("sinastock.url", quotes.getListUrl());
		}
	}

	@Test
	public void aQuoteLineParsesIntoItsFields() throws Exception {
		SinaStockInfo info = SinaStockInfo.parseStockInfo(
				"var hq_str_hf_XY=\"1.5,-0.25,1.4,1.6,1.7,1.3,09:15:00,1.55,1.45,100,2,3,2026-12-10,Test\";");

		assertEquals("XY", info.getName());
		// The close price is the eighth field and the sell volume the twelfth; a line with only
		// two fields fails to parse.
		assertEquals(1.55f, info.getClosePrice(), 0f);
		assertEquals(3, info.getSellVolume());
		assertEquals("$1.5    (-0.25%)\n09:15:00   2026-12-10\n", info.toString());
		assertThrows(SinaStockInfo.ParseStockInfoException.class,
				() -> SinaStockInfo.parseStockInfo("var hq_str_hf_XY=\"1.5,-0.25\";"));
	}
}
