/*
 * Holds a trader's saved grid layout for JSON: an id, the trader id, a layout name, the layout
 * data as text and an update time. Jackson reads and writes each field under the key named in its
 * @JsonProperty.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

public class GridLayoutResponse {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({"id", "traderId", "layoutName", "layoutdata", "updated"})

    @JsonProperty("id")
    private String id;

    @JsonProperty("traderId")
    private String traderId;

    @JsonProperty("layoutName")
    private String layoutName;

    /**
     * Bound to the JSON key layoutdata. Its setter is named setLayout, so code that fills this
     * field in Java calls that name rather than setLayoutData.
     */
    @JsonProperty("layoutdata")
    private String layoutData;

    /**
     * On input, the jsr310 LocalDateTimeDeserializer parses this value from ISO-8601 local
     * date-time text with no zone offset. Text that does not parse makes deserialization fail.
     */
    @JsonProperty("updated")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime updated;

    public String getId() {
        return this.id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getTraderId() {
        return traderId;
    }

    public void setTraderId(String traderId) {
        this.traderId = traderId;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public void setLayoutName(String layoutname) {
        this.layoutName = layoutname;
    }

    public String getLayoutData() {
        return layoutData;
    }

    public void setLayout(String layoutdata) {
        this.layoutData = layoutdata;
    }

    public LocalDateTime getUpdated() {
        return updated;
    }

    public void setUpdated(LocalDateTime updated) {
        this.updated = updated;
    }

}
