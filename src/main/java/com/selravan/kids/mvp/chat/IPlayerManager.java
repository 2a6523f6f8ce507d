package com.selravan.kids.mvp.chat;

/**
 * Plays a voice message of the chat list.
 */
public interface IPlayerManager {
    /**
     * Plays the file, stopping the one that plays now.
     */
    void start(String filePath);
}
