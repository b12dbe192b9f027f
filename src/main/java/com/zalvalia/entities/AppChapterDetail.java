package com.zalvalia.entities;

/**
 * A readable chapter with its text and its neighbours (0 at either end).
 */
public class AppChapterDetail {
    public int Id;
    public int BId;
    public int NextChapterId;
    public int PreChapterId;
    public String Title;
    public int Vip;
    public int NoBooking;
    /**
     * The "Content" key is how BookDetailUtils tells this reply from booking info.
     */
    public String Content;
}
