/*
 * Opens every URL routed to this handler as a CustomURLConnection for that URL.
 */
package com.evvetia.tradehawk.test.url;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class CustomURLStreamHandler extends URLStreamHandler
{
    @Override
    protected URLConnection openConnection(final URL url) throws IOException {
        return new CustomURLConnection(url);
    }
}
