/*
 * Lazily created singleton that stores each book's chapter list as JSON in its own file under
 * files/catalog, named by book id. Every file method is synchronized on the instance, so reads,
 * writes and deletes through it do not interleave. BookshelfFragment calls remove when a book
 * leaves the shelf.
 */
package com.zalvalia.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvalia.MApplication;
import com.zalvalia.entities.AppChapterItem;

/**
 * The whole catalog of each shelf book, one file per book.
 */
public class CatalogLocal {

	private static CatalogLocal instance;

	public static synchronized CatalogLocal getInstance() {
		if (instance == null) {
			instance = new CatalogLocal();
		}
		return instance;
	}

	private File file(int bid) {
		File dir = new File(MApplication.getContext().getFilesDir(), "catalog");
		// Called on every access, so the directory exists before any read or write. For example,
		// bid 42 maps to catalog/42.json.
		dir.mkdirs();
		return new File(dir, bid + ".json");
	}

	public synchronized boolean isExist(int bid) {
		return file(bid).exists();
	}

	public synchronized List<AppChapterItem> getCatalog(int bid) {
		File f = file(bid);
		// Returns null both when the file is absent and when reading it fails.
		if (!f.exists()) {
			return null;
		}
		// try-with-resources closes the stream on every path, including the error path.
		try (Reader reader = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
			return new Gson().fromJson(reader, new TypeToken<ArrayList<AppChapterItem>>() {
			}.getType());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public synchronized void setCatalog(int bid, List<AppChapterItem> list) {
		// FileOutputStream replaces any existing file. A failed write is only logged.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(bid)), "UTF-8")) {
			new Gson().toJson(list, writer);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void remove(int bid) {
		// The result of delete is ignored, so removing a book without a cached catalog does
		// nothing.
		file(bid).delete();
	}
}
