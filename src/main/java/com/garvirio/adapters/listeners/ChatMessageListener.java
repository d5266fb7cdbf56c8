/*
 * Callback that receives a single ChatMessage from whatever source it is registered with.
 */
package com.garvirio.adapters.listeners;

import com.garvirio.model.ChatMessage;

public interface ChatMessageListener {
    public void onMessage(ChatMessage message);
}
