/*
 * Parsed by Gson from the getBookStore reply. Each list matches the JSON key of the same name and
 * stays null when that key is absent.
 */
package com.zalvalia.entities;

import java.util.List;

/**
 * The store's sections for one class (BookStoreConstant).
 */
public class AppBookStore {
    public List<AppBookDetail> EditorList;
    public List<AppBookDetail> HotList;
    public List<AppBookDetail> NewList;
    public List<AppBookDetail> PotentialList;
    public List<AppBookDetail> SellList;
    public List<AppBookDetail> FreeList;
}
