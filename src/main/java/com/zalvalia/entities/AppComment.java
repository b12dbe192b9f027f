package com.zalvalia.entities;

import java.util.List;

/**
 * One page of a book's comments and the book's comment count.
 */
public class AppComment {
    public List<AppCommentDetail> commentList;
    /**
     * Counts the whole book's comments, not this page's.
     */
    public int totalCount;
}
