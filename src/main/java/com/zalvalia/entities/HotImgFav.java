package com.zalvalia.entities;

/**
 * A book of the hot list shown to a new user, of which only the cover is used.
 */
public class HotImgFav {
    /**
     * Gson fills this private field by the key "cover".
     */
    private String cover;

    public String getCover() {
        return cover;
    }
}
