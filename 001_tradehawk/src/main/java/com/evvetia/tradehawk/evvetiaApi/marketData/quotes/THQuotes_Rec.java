/*
 * Outermost Jackson wrapper: its "quote" key holds a Quotes object, which has its own "quote"
 * list, so the JSON nests as quote, then quote, then the Quote list.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.quotes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "quote"
})
public class THQuotes_Rec 
{
	@JsonProperty("quote")
    private Quotes quotes;

	@JsonProperty("quote")
    public Quotes getQuotes() {
		return quotes;
	}

	@JsonProperty("quote")
    public void setQuotes(Quotes quotes) {
		this.quotes = quotes;
	}

	@Override
	public String toString() {
		return "THQuotes_Rec [quotes=" + quotes + "]";
	}
	
}
