/*
 * Callback that receives each room chat message body as text.
 */
package com.evvetia.tradehawk.roomchat;

public interface IRoomChat {
    void onRoomChatMessage(String message);
}
