package com.zalvalia.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import com.zalvalia.MApplication;

/**
 * Chapter text files, UTF-8, under the app's files directory as books/bid/cid.txt.
 */
public class FileHelper {

	private File file(int bid, int cid) {
		// A book's chapters share the directory books/<bid> under getFilesDir.
		return new File(MApplication.getContext().getFilesDir(), "books/" + bid + "/" + cid + ".txt");
	}

	public boolean isExist(int bid, int cid) {
		return file(bid, cid).exists();
	}

	public String getFilePath(int bid, int cid) {
		return file(bid, cid).getAbsolutePath();
	}

	/**
	 * Writes a temporary file and renames it, so a reader never sees half a chapter.
	 *
	 * @return "" on success, otherwise a message for the user
	 */
	public String createLocalChapter(int bid, int cid, String content) {
		if (content == null) {
			return "章节内容为空";
		}
		File target = file(bid, cid);
		target.getParentFile().mkdirs();
		File temp = null;
		try {
			// The temp file is in the target's directory, so the rename never crosses filesystems.
			temp = File.createTempFile(cid + "_", ".tmp", target.getParentFile());
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8")) {
				writer.write(content);
			}
			if (!temp.renameTo(target)) {
				// Removing the temp file leaves no stray .tmp file next to the chapters.
				temp.delete();
				return "保存章节失败";
			}
			return "";
		} catch (IOException e) {
			if (temp != null) {
				temp.delete();
			}
			return "保存章节失败，请检查存储空间";
		}
	}

	public boolean deleteChapter(int bid, int cid) {
		return file(bid, cid).delete();
	}
}
