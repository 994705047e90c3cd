/*
 * Supplies CustomURLStreamHandler for the tradehawk protocol only. Returning null for any other
 * protocol leaves it to the JDK's default handlers.
 */
package com.evvetia.tradehawk.test.url;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

public class CustomURLStreamHandlerFactory implements URLStreamHandlerFactory
{
    @Override
    public URLStreamHandler createURLStreamHandler(final String protocol)
    {
        if ("tradehawk".equals(protocol)) {
            return new CustomURLStreamHandler();
        }
        return null;
    }
	
}
