/*
 * Installs the custom handler factory, then opens and connects a tradehawk URL through it.
 */
package com.evvetia.tradehawk.test.url;

import com.evvetia.tradehawk.util.Util;

import java.net.URL;
import java.net.URLConnection;

public class URLTest {

	public static void main(String[] args)
	{
		try
		{
			
			System.out.println("TEST");
			// The factory can be set only once per JVM; a second call throws an Error.
			URL.setURLStreamHandlerFactory(new CustomURLStreamHandlerFactory());
			String token = "tradehawk://authorize";

			final URLConnection con = new URL(token).openConnection();
			con.connect();
		}
		catch(Exception e)
		{
			Util.handleException(e);
		}
    
	}

}
