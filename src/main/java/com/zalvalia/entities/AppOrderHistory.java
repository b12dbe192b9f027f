package com.zalvalia.entities;

/**
 * One purchase: Type 1 a chapter, 2 the whole book; Price in coins.
 */
public class AppOrderHistory {
    /**
     * Field names match the server's keys; Gson reads them as they are.
     */
    public String BookName;
    public String ChapterName;
    public int Type;
    public int Price;
    public String CreateDate;
}
