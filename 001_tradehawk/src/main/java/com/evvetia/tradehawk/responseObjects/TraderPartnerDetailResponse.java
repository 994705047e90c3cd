/*
 * Holds one trader's account and partner-access record for JSON. It covers identity and contact
 * fields, a password and tokens, subscription and promo details, a set of ppt_-prefixed fields,
 * room chat permissions, and partner access rights with their timestamps. Jackson binds each field
 * to the key in its @JsonProperty and parses the LocalDateTime fields on input with
 * LocalDateTimeDeserializer. toString prints only the id, partner and access fields.
 */
package com.evvetia.tradehawk.responseObjects;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.time.LocalDateTime;

public class TraderPartnerDetailResponse {

        @JsonInclude(JsonInclude.Include.NON_NULL)
        @JsonPropertyOrder({ "traderId", "firstname", "lastname", "account", "username", "password", "email", "phone", "agreementaccepted",
                "accessmode", "token", "tokendate", "subscriptiondate", "promocode", "ppt_uuid", "ppt_account", "ppt_token", "ppt_tokendate", "canpostroomchat",
                "islivetradingauthorized", "roomchatexpiration", "ppt_id", "partnerid", "hasaccess", "accessrights","entered", 
                "accessupdated", "accessrightsupdated" })

        @JsonProperty("traderId")
        private Long traderid;

        @JsonProperty("firstname")
        private String firstname;

        @JsonProperty("lastname")
        private String lastname;

        @JsonProperty("account")
        private String account;

        @JsonProperty("username")
        private String username;

        /**
         * The password and the token strings are held as plain text and appear in the JSON this
         * object produces. toString leaves them out.
         */
        @JsonProperty("password")
        private String password;

        @JsonProperty("email")
        private String email;

        @JsonProperty("phone")
        private String phone;
        
        /**
         * Boxed Boolean, so an absent key leaves null, not false. No getter or setter exists for
         * this field, so Java code cannot read or set it through this class; only Jackson reaches
         * it, through the field annotation.
         */
        @JsonProperty("agreementaccepted")
        private Boolean agreementaccepted;

        /**
         * Primitive int, so a missing key reads as 0 and null cannot be held. ppt_id (0) and
         * hasaccess (false) behave the same way.
         */
        @JsonProperty("accessmode")
        private int accessmode;

        @JsonProperty("token")
        private String token;

        /**
         * On input, the value must be ISO-8601 local date-time text without a zone offset for
         * LocalDateTimeDeserializer to accept it. Any other text makes deserialization fail.
         */
        @JsonProperty("tokendate")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime tokendate;

        @JsonProperty("subscriptiondate")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime subscriptiondate;

        @JsonProperty("promocode")
        private String promocode;

        @JsonProperty("ppt_uuid")
        private String ppt_uuid;

        @JsonProperty("ppt_account")
        private String ppt_account;

        @JsonProperty("ppt_token")
        private String ppt_token;

        /**
         * The JSON key ppt_tokendate lands in the field ppt_date, and the getPpt_date/setPpt_date
         * accessors use the field name. Unlike tokendate, it is a String, so no date parsing
         * happens.
         */
        @JsonProperty("ppt_tokendate")
        private String ppt_date;

        /**
         * canpostroomchat and islivetradingauthorized are boxed Booleans, so each is true, false,
         * or null when the key is absent.
         */
        @JsonProperty("canpostroomchat")
        private Boolean canpostroomchat;

        @JsonProperty("islivetradingauthorized")
        private Boolean islivetradingauthorized;

        /**
         * Parsed on input in the same way as tokendate. It stays null when the key is missing.
         */
        @JsonProperty("roomchatexpiration")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime roomchatexpiration;

        /**
         * An int here, while traderid and partnerid are Long. An absent ppt_id reads as 0.
         */
        @JsonProperty("ppt_id")
        private int ppt_id;
        
        @JsonProperty("partnerid")
        private Long partnerid;

        /**
         * Primitive boolean read through the is-prefixed getter isHasaccess. A missing key reads
         * as false.
         */
        @JsonProperty("hasaccess")
        private boolean hasaccess;

        /**
         * A free-form String that this class neither parses nor checks.
         */
        @JsonProperty("accessrights")
        private String accessrights;

        /**
         * entered, accessupdated and accessrightsupdated are the three timestamps that toString
         * reports alongside the access fields. Each is parsed on input like the other dates.
         */
        @JsonProperty("entered")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime entered;

        @JsonProperty("accessupdated")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime accessupdated;

        @JsonProperty("accessrightsupdated")
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        private LocalDateTime accessrightsupdated;

        public Long getTraderid() {
            return traderid;
        }
    
        public void setTraderid(Long traderid) {
            this.traderid = traderid;
        }
    
        public String getFirstname() {
            return firstname;
        }
    
        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }
    
        public String getLastname() {
            return lastname;
        }
    
        public void setLastname(String lastname) {
            this.lastname = lastname;
        }
    
        public String getAccount() {
            return account;
        }
    
        public void setAccount(String account) {
            this.account = account;
        }
    
        public String getUsername() {
            return username;
        }
    
        public void setUsername(String username) {
            this.username = username;
        }
    
        public String getPassword() {
            return password;
        }
    
        public void setPassword(String password) {
            this.password = password;
        }
    
        public String getEmail() {
            return email;
        }
    
        public void setEmail(String email) {
            this.email = email;
        }

        public int getAccessmode() {
            return accessmode;
        }
    
        public void setAccessmode(int accessmode) {
            this.accessmode = accessmode;
        }
    
        public String getToken() {
            return token;
        }
    
        public void setToken(String token) {
            this.token = token;
        }

        public LocalDateTime getTokendate() {
            return tokendate;
        }
    
        public void setTokendate(LocalDateTime tokendate) {
            this.tokendate = tokendate;
        }
    
        public LocalDateTime getSubscriptiondate() {
            return subscriptiondate;
        }
    
        public void setSubscriptiondate(LocalDateTime subscriptiondate) {
            this.subscriptiondate = subscriptiondate;
        }
    
        public String getPromocode() {
            return promocode;
        }
    
        public void setPromocode(String promocode) {
            this.promocode = promocode;
        }
        
        public String getPpt_uuid() {
            return ppt_uuid;
        }
    
        public void setPpt_uuid(String ppt_uuid) {
            this.ppt_uuid = ppt_uuid;
        }
    
        public String getPpt_account() {
            return ppt_account;
        }
    
        public void setPpt_account(String ppt_account) {
            this.ppt_account = ppt_account;
        }
    
        public String getPpt_token() {
            return ppt_token;
        }
    
        public void setPpt_token(String ppt_token) {
            this.ppt_token = ppt_token;
        }
    
        public String getPpt_date() {
            return ppt_date;
        }
    
        public void setPpt_date(String ppt_date) {
            this.ppt_date = ppt_date;
        }
    
        public Boolean getCanpostroomchat() {
            return canpostroomchat;
        }
    
        public void setCanpostroomchat(Boolean canpostroomchat) {
            this.canpostroomchat = canpostroomchat;
        }
    
        public Boolean getIslivetradingauthorized() {
            return islivetradingauthorized;
        }
    
        public void setIslivetradingauthorized(Boolean islivetradingauthorized) {
            this.islivetradingauthorized = islivetradingauthorized;
        }
    
        public LocalDateTime getRoomchatexpiration() {
            return roomchatexpiration;
        }
    
        public void setRoomchatexpiration(LocalDateTime roomchatexpiration) {
            this.roomchatexpiration = roomchatexpiration;
        }

        public int getPpt_id() {
            return ppt_id;
        }
    
        public void setPpt_id(int ppt_id) {
            this.ppt_id = ppt_id;
        }

        public Long getPartnerid() {
            return partnerid;
        }
    
        public void setPartnerid(Long partnerid) {
            this.partnerid = partnerid;
        }
    
        public boolean isHasaccess() {
            return hasaccess;
        }
    
        public void setHasaccess(boolean hasaccess) {
            this.hasaccess = hasaccess;
        }
    
        public String getAccessrights() {
            return accessrights;
        }
    
        public void setAccessrights(String accessrights) {
            this.accessrights = accessrights;
        }
    
        public LocalDateTime getEntered() {
            return entered;
        }
    
        public void setEntered(LocalDateTime entered) {
            this.entered = entered;
        }
    
        public LocalDateTime getAccessupdated() {
            return accessupdated;
        }
    
        public void setAccessupdated(LocalDateTime accessupdated) {
            this.accessupdated = accessupdated;
        }
    
        public LocalDateTime getAccessrightsupdated() {
            return accessrightsupdated;
        }
    
        public void setAccessrightsupdated(LocalDateTime accessrightsupdated) {
            this.accessrightsupdated = accessrightsupdated;
        }

        /**
         * Labels its output as TraderPartnerResponse and covers only traderid, partnerid,
         * hasaccess, accessrights and the three access timestamps. Names, contact data, the
         * password and the tokens are not printed.
         */
        @Override
        public String toString() {
            return "TraderPartnerResponse [traderid=" + traderid + ", partnerid=" + partnerid + ", hasaccess="
                    + hasaccess + ", accessrights=" + accessrights + ", entered=" + entered + ", accessupdated="
                    + accessupdated + ", accessrightsupdated=" + accessrightsupdated + "]";
        }

        /**
         * The phone accessors come after toString but bind to the phone key like the other fields.
         */
        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }






}
