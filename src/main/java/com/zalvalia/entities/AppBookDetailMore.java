/*
 * Gson fills these public fields from the getBookDetail reply by their capitalised names.
 * RelateBooks reuses the list-row type, so it can go straight into the book adapters.
 */
package com.zalvalia.entities;

import java.util.List;

/**
 * A book's detail page: information, description and related books.
 */
public class AppBookDetailMore {
    public String Name;
    public String Author;
    public int LastCid;
    public int Status;
    public int FirstCid;
    public String CoverBigUrl;
    public String BClassName;
    public int Click;
    public int Words;
    public int UnitPrice;
    public String OnlineDate;
    public int TotalChapter;
    public String Introduction;
    public List<AppBookDetail> RelateBooks;
}
