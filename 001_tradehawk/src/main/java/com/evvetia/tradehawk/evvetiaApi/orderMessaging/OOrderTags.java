/*
 * Kinds of order tag: normal, trailing stop, bracket and trigger.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

public enum OOrderTags {
    ORDER_TAG_NORMAL,
    ORDER_TAG_TRAILING_STOP,
    ORDER_TAG_BRACKET,
    ORDER_TAG_TRIGGER;
}
