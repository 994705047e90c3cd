/*
 * Callback that receives string data together with the subscriber it belongs to.
 */
package com.evvetia.tradehawk.evvetiaApi.orderMessaging;

public interface ISocketEvents {
    public void onStringData(String s, String subscriber);
}
