package com.zalvalia.entities;

/**
 * Returned instead of a VIP chapter's text while the user has not bought it.
 */
public class AppBookingInfo {
    /**
     * Carries no Content, which is how BookDetailUtils tells it from a chapter.
     */
    public int CId;
    public String Title;
    public int Words;
    public int Price;
    public int MoneyAvailable;
    public int MoneyGiveAvailable;
}
