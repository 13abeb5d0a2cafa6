/*
 * Fetches futures quotes over HTTP and parses them. getStockInfo joins the codes onto the base
 * address and makes one GET through a shared client. It then turns each non-blank line of the
 * answer into a SinaStockInfo. One instance is shared by all callers through getInstance, and its
 * multi-threaded connection manager lets several threads use the client at once.
 */
package com.lorrodor.sinastock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Reads futures quotes from the quote service, one line per code. The address before the codes is
 * the system property sinastock.url where it is set.
 */
public class SinaStockClient {

	private static final String LIST_URL = "http://hq.sinajs.cn/list=";

	private static SinaStockClient instance = null;

	private HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());

	private SinaStockClient() {
	}

	public static synchronized SinaStockClient getInstance() {
		if (instance == null)
			instance = new SinaStockClient();
		return instance;
	}

	/**
	 * The quotes of the given codes, in their order.
	 */
	public List<SinaStockInfo> getStockInfo(String[] codes)
			throws HttpException, IOException, SinaStockInfo.ParseStockInfoException {
		// The property is read on every call, so a change takes effect on the next request; codes
		// {"hf_GC", "hf_NG"} give the base address followed by hf_GC,hf_NG.
		String url = System.getProperty("sinastock.url", LIST_URL) + String.join(",", codes);
		GetMethod get = new GetMethod(url);
		try {
			int status = httpClient.executeMethod(get);
			if (status != HttpStatus.SC_OK)
				throw new HttpException(url + " answered " + status);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					get.getResponseBodyAsStream(), get.getResponseCharSet()));
			List<SinaStockInfo> list = new ArrayList<SinaStockInfo>();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0)
					list.add(SinaStockInfo.parseStockInfo(line.trim()));
			}
			return list;
		} finally {
			// This runs on success and on every exception alike, so the connection always goes
			// back to the manager.
			get.releaseConnection();
		}
	}
}
