/*
 * Holds a saved layout entry for JSON: ids, a layout name, the raw layout bytes, a default flag,
 * an update time and a tab id. Jackson binds each field to the key in its @JsonProperty, and
 * accessors expose every field to Java callers.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

public class LayoutResponse {


    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({"id", "traderId", "layoutName", "layout", "isDefault","updated", "tabId"})

    @JsonProperty("id")
    private String id;

    @JsonProperty("traderId")
    private String traderId;

    @JsonProperty("layoutName")
    private String layoutName;

    /**
     * Because the field is a byte array, Jackson writes and reads it as a Base64 string in JSON by
     * default, not as a number array.
     */
    @JsonProperty("layout")
    private byte[] layout;

    /**
     * Boxed Boolean, so an absent key leaves null rather than false. Callers of getIsdefault must
     * check for null before unboxing.
     */
    @JsonProperty("isDefault")
    private Boolean isDefault;

    /**
     * On input, LocalDateTimeDeserializer parses this value from local date-time text without a
     * zone. It stays null when the key is absent.
     */
    @JsonProperty("updated")
    @JsonDeserialize(using = LocalDateTimeDeserializer.class)
    private LocalDateTime updated;

    @JsonProperty("tabId")
    private String tabId;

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

    public byte[] getLayout() {
        return layout;
    }

    public void setLayout(byte[] layout) {
        this.layout = layout;
    }

    public Boolean getIsdefault() {
        return isDefault;
    }

    public void setIsdefault(Boolean isdefault) {
        this.isDefault = isdefault;
    }

    public LocalDateTime getUpdated() {
        return updated;
    }

    public void setUpdated(LocalDateTime updated) {
        this.updated = updated;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

}
