package com.zalvalia.entities;

/**
 * A book stored on the device.
 */
public class IBookEntity {
    /**
     * ID and SiteBookID are separate values; keep both when copying a book.
     */
    public int ID;
    public int SiteBookID;
    public String Name;
    public String Author;
    public int ChapterCount;
    public String ImageUrl;
    public String Information;
}
