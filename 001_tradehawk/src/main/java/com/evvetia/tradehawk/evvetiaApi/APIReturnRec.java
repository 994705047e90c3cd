/*
 * Holds an HTTP status code and its response body as public fields.
 */
package com.evvetia.tradehawk.evvetiaApi;

public class APIReturnRec
{
	public int statusCode;
	public String data;
}
