/*
 * Jackson binding for a quotes container: a list of Quote objects plus an UnmatchedSymbols holder.
 * With NON_NULL, either part is left out when writing if it is null.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.quotes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "quote",
    "unmatched_symbols"
})
public class Quotes {

    // Stays null when the JSON has no "quote" key, so callers must check for null before iterating
    // over it.
    @JsonProperty("quote")
    private List<Quote> quote = null;
    @JsonProperty("unmatched_symbols")
    private UnmatchedSymbols unmatchedSymbols;

    @JsonProperty("quote")
    public List<Quote> getQuote() {
        return quote;
    }

    @JsonProperty("quote")
    public void setQuote(List<Quote> quote) {
        this.quote = quote;
    }

    @JsonProperty("unmatched_symbols")
    public UnmatchedSymbols getUnmatchedSymbols() {
        return unmatchedSymbols;
    }

    @JsonProperty("unmatched_symbols")
    public void setUnmatchedSymbols(UnmatchedSymbols unmatchedSymbols) {
        this.unmatchedSymbols = unmatchedSymbols;
    }

	@Override
	public String toString() {
		return "Quotes [quote=" + quote + ", unmatchedSymbols=" + unmatchedSymbols + "]";
	}

}
