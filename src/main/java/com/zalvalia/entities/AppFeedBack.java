package com.zalvalia.entities;

import java.util.List;

/**
 * One page of the user's feedback with the replies, and whether new feedback may be written.
 */
public class AppFeedBack {
    /**
     * Field names match the server's keys; Gson reads them as they are.
     */
    public int canFeedBack;
    public List<AppFeedBackItem> FeedBackList;
}
