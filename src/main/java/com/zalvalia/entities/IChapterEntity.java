package com.zalvalia.entities;

/**
 * A chapter stored on the device; the neighbour ids are "0" at either end.
 */
public class IChapterEntity {
    public int ID;
    public int BookID;
    public int Chapter_ID;
    public String ChapterName;
    /**
     * Strings, unlike Chapter_ID, so compare them with "0" by equals.
     */
    public String NextChapterId;
    public String PreviousChapterId;
    public int IsVipChapter;
    public int noBooking;
}
