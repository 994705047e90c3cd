/*
 * Binds one per-symbol result object: the request string, a type string, and a nested tables
 * object that Jackson maps to Tables. Unknown keys are ignored on read and null members are
 * skipped on write.
 */
package com.evvetia.tradehawk.evvetiaApi.marketData.fundamentals.corporateData;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * The corporate calendar (or dividends) result for one requested symbol.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder({
    "request",
    "type",
    "tables"
})
public class CorporateCalendarRec {

    // Holds whatever text the reply carries under request; this class never sets or checks it.
    @JsonProperty("request")
    private String request;
    @JsonProperty("type")
    private String type;
    // Null when the reply omits tables, so getTables() needs a null check before the caller reads
    // further.
    @JsonProperty("tables")
    private Tables tables;

    @JsonProperty("request")
    public String getRequest() {
        return request;
    }

    @JsonProperty("request")
    public void setRequest(String request) {
        this.request = request;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("tables")
    public Tables getTables() {
        return tables;
    }

    @JsonProperty("tables")
    public void setTables(Tables tables) {
        this.tables = tables;
    }

}
