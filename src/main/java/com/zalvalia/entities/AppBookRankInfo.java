package com.zalvalia.entities;

import java.io.Serializable;

/**
 * The summary line and update date of each of the six rank lists.
 */
public class AppBookRankInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Each rank has a summary field and a matching LastDate field; keep the pairs together.
     */
    public String HotMan;
    public String HotManLastDate;
    public String HotGirl;
    public String HotGirlLastDate;
    public String SearchMan;
    public String SearchManLastDate;
    public String SearchGirl;
    public String SearchGirlLastDate;
    public String OverMan;
    public String OverManLastDate;
    public String OverGirl;
    public String OverGirlLastDate;
}
