package com.zalvalia.entities;

/**
 * One feedback message and its reply (Confirm is empty until it is answered).
 */
public class AppFeedBackItem {
    public String Detail;
    public String CreateDate;
    /**
     * FeedBackAdapter hides the reply when this is null or empty.
     */
    public String Confirm;
    public String ConfirmDate;
}
