/*
 * Takes apart the query of a custom-scheme URL into decoded key/value pairs the first time connect
 * is called. getInputStream connects first, so its caller also gets the parameters filled in.
 */
package com.evvetia.tradehawk.test.url;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Connection for "tradehawk://" URLs (e.g. tradehawk://authorize?code=..): connecting parses the
 * query into parameters; the input stream gives the query text back.
 */
public class CustomURLConnection extends URLConnection {

	/**
	 * The linked map keeps the query's order; when a key repeats, the last value wins.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public CustomURLConnection(URL url) {
		super(url);
	}

	@Override
	public void connect() throws IOException {
		if (connected)
			return;
		String query = url.getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// A pair with no "=" becomes a key with an empty value, so "a&b=2" gives a="" and
				// b="2".
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				parameters.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		connected = true;
		System.out.println("Connected: " + url.getHost() + " " + parameters);
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		connect();
		// The stream holds the query still encoded, not the decoded parameters.
		String q = url.getQuery() == null ? "" : url.getQuery();
		return new ByteArrayInputStream(q.getBytes(StandardCharsets.UTF_8));
	}
}
