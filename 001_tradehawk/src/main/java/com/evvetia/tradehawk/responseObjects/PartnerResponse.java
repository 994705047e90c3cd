/*
 * Holds a partner record for JSON: a numeric id, a partner name, a partner code and a room chat
 * name. Jackson binds each field to the key in its @JsonProperty, and plain accessors expose them
 * to Java.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

public class PartnerResponse {

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonPropertyOrder({ "id", "partnername", "partnercode", "roomchatname" })
    @JsonProperty("id")
    private Long id;

    @JsonProperty("partnername")
    private String partnername;

    @JsonProperty("partnercode")
    private String partnercode;

    @JsonProperty("roomchatname")
    private String roomchatname;

    public Long getId() {
        return this.id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public String getPartnername() {
        return this.partnername;
    }

    public void setPartnername(String partnername) {
        this.partnername = partnername;
    }

    public String getPartnercode() {
        return this.partnercode;
    }

    public void setPartnercode(String partnercode) {
        this.partnercode = partnercode;
    }

    public String getRoomchatname() {
        return this.roomchatname;
    }

    public void setRoomchatname(String roomchatname) {
        this.roomchatname = roomchatname;
    }

    /**
     * Prints all four fields, with null for any that has not been set.
     */
    @Override
    public String toString() {
        return "PartnerResponse [id=" + id + ", partnername=" + partnername + ", partnercode=" + partnercode
                + ", roomchatname=" + roomchatname + "]";
    }

}
