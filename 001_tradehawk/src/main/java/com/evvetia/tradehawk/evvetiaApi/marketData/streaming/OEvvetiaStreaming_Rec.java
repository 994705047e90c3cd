/*
 * Binds the stream session reply; MarketDataSocketStreamer.openStreamer takes the session id from
 * its Stream member to build the websocket client.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.streaming;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Reply of the stream session request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "stream"
})
public class OEvvetiaStreaming_Rec {

    // When this or its session id is null, openStreamer drops the attempt and schedules a
    // reconnect through disconnectEvent.
    @JsonProperty("stream")
    private Stream stream;

    @JsonProperty("stream")
    public Stream getStream() {
        return stream;
    }

    @JsonProperty("stream")
    public void setStream(Stream stream) {
        this.stream = stream;
    }

}
