package com.zalvalia.entities;

import java.io.Serializable;

/**
 * One comment; it travels to the comment detail page as an Intent extra.
 */
public class AppCommentDetail implements Serializable {
    /**
     * Fixed so the stream version does not change when fields are added.
     */
    private static final long serialVersionUID = 1L;
    public int id;
    public String BookName;
    public String NickName;
    public String LogoUrl;
    public String Content;
    public String CreateDate;
    public int AgreeTotal;
}
