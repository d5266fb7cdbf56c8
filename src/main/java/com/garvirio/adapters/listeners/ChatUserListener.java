/*
 * Callback that receives a single ChatUser from whatever source it is registered with.
 */
package com.garvirio.adapters.listeners;

import com.garvirio.model.ChatUser;

public interface ChatUserListener {
    public void onUser(ChatUser user);
}
