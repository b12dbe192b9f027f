package com.zalvalia.entities;

import java.util.List;

/**
 * One page of a book's catalog.
 */
public class AppChapterList {
    /**
     * Null when the server leaves the key out.
     */
    public List<AppChapterItem> ChapterList;
}
