/*
 * Filled by Gson from each entry of AppChapterList's ChapterList, matched by field name.
 */
package com.zalvalia.entities;

import java.io.Serializable;

/**
 * One catalog row.
 */
public class AppChapterItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int CId;
    public String CName;
    public int Vip;
}
