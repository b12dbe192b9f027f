/*
 * A plain mutable record for one book on the shelf, holding its identity, file and encoding,
 * reading position, progress and date, download and upload flags, and new-chapter status. It holds
 * no shared state and calls no other code. Only two getters compute anything: getImageurl falls
 * back to the book name, and isDownloadfinish turns the int flag into a boolean.
 */
package com.zalvalia.entities;

import java.util.Date;

public class ShelfEntity {
    private int id;
    private String bookname;
    private String bookfile;
    private int bookid;
    /**
     * chapterid, parentId, filetype, bookstatus and the status flags start at 0 and needupload at
     * true; ints without an initializer start at 0, and reference fields start at null.
     */
    private int chapterid=0;
    private int pos;
    private String imageurl;
    private String chaptername;
    /**
     * This is a boxed Float that stays null until setProgress runs; unboxing getProgress to a
     * float before then throws NullPointerException.
     */
    private Float progress;
    private Date readdate;
    private int shelfmod;
    private String encoding;
    private int filetype = 0;
    private int parentId=0;
    private String author;
    private int bookstatus = 0;
    private int newchapterid = 0;
    private int shownewstatus = 0;
    private int showviped = 0;
    private int downloadfinish=0;
    /**
     * Starts as true, so a newly built entry reports that it needs upload until
     * setNeedupload(false) is called.
     */
    private boolean needupload=true;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookfile() {
        return bookfile;
    }

    public void setBookfile(String bookfile) {
        this.bookfile = bookfile;
    }

    public int getBookid() {
        return bookid;
    }

    public void setBookid(int bookid) {
        this.bookid = bookid;
    }

    public int getChapterid() {
        return chapterid;
    }

    public void setChapterid(int chapterid) {
        this.chapterid = chapterid;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * When no image URL is set, it returns the book name instead, so the result is null only when
     * both are null.
     */
    public String getImageurl() {
        return imageurl==null?bookname:imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getChaptername() {
        return chaptername;
    }

    public void setChaptername(String chaptername) {
        this.chaptername = chaptername;
    }

    public Float getProgress() {
        return progress;
    }

    public void setProgress(Float progress) {
        this.progress = progress;
    }

    public Date getReaddate() {
        return readdate;
    }

    public void setReaddate(Date readdate) {
        this.readdate = readdate;
    }

    public int getShelfmod() {
        return shelfmod;
    }

    public void setShelfmod(int shelfmod) {
        this.shelfmod = shelfmod;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getBookStatus() {
        return bookstatus;
    }

    public void setBookStatus(int bookStatus) {
        this.bookstatus = bookStatus;
    }

    public int getNewChapterId() {
        return newchapterid;
    }

    public void setNewChapterId(int newChapterId) {
        this.newchapterid = newChapterId;
    }

    public int getShowNewStatus() {
        return shownewstatus;
    }

    public void setShowNewStatus(int showNewStatus) {
        this.shownewstatus = showNewStatus;
    }

    public boolean getNeedupload() {
        return needupload;
    }

    public void setNeedupload(boolean needupload) {
        this.needupload = needupload;
    }

    public int getShowviped() {
        return showviped;
    }

    public void setShowviped(int showviped) {
        this.showviped = showviped;
    }

    public int getDownloadfinish() {
        return downloadfinish;
    }

    public void setDownloadfinish(int downloadfinish) {
        this.downloadfinish = downloadfinish;
    }
    /**
     * Only the value 1 counts as finished; 0, 2 or any other value gives false.
     */
    public boolean isDownloadfinish() {
        return downloadfinish==1;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
