package com.zalvalia.entities;

/**
 * The number of unread notes (feedback replies).
 */
public class AppNoteTotal {
    /**
     * Gson sets this private field by the key "cmd"; it holds the unread count.
     */
    private int cmd;

    public int getCmd() {
        return cmd;
    }
}
