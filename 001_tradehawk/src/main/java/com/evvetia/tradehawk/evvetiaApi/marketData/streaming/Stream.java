/*
 * Jackson-bound pair of session id and URL for a streaming session, read through getStream() on
 * OEvvetiaStreaming_Rec. Null fields are omitted when the object is written as JSON.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
		"sessionid",
		"url"
})
public class Stream {

	@JsonProperty("sessionid")
	private String sessionid;
	
	@JsonProperty("url")
	private String url;

	@JsonProperty("sessionid")
	public String getSessionid() {
		return sessionid;
	}

	@JsonProperty("sessionid")
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	@JsonProperty("url")
	public String getUrl() {
		return url;
	}

	@JsonProperty("url")
	public void setUrl(String url) {
		this.url = url;
	}

}
