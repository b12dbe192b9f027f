package com.zalvalia.readhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvalia.entities.IBookEntity;
import com.zalvalia.entities.IChapterEntity;
import com.zalvalia.entities.ShelfEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());

    @Test
    public void shelfIsAddedOnlyOnRequestAndQueuedForCacheUntilFinished() {
        assertTrue(db.getShelfListFav().isEmpty());
        assertNull(db.getShelfAndUncache());

        db.setBookShelf(1, "a", "Book1", 11, 40, "c", "u1", 5f, new Date(1000), false);
        assertNull("a position save must not put the book on the shelf", db.getBookShelf(1));

        db.setBookShelf(1, "a", "Book1", 11, 0, "", "u1", 0.1f, new Date(1000), true);
        db.setBookShelf(2, "b", "Book2", 21, 0, "", "u2", 0.1f, new Date(2000), true);
        db.setBookShelf(1, "a", "Book1", 12, 40, "c2", "u1", 5f, new Date(3000), false);
        ShelfEntity one = db.getBookShelf(1);
        assertEquals(12, one.getChapterid());
        assertEquals(40, one.getPos());

        List<ShelfEntity> shelf = db.getShelfListFav();
        assertEquals(2, shelf.size());
        assertEquals(1, shelf.get(0).getBookid());

        assertEquals(2, db.getShelfAndUncache().size());
        db.setDownloadFinish(1, 1);
        db.setDownloadFinish(2, 2);
        assertEquals(2, db.getShelfAndUncache().get(0).getBookid());
        db.setDownloadFinish(2, 1);
        assertNull(db.getShelfAndUncache());

        db.deleteShelfBook(2);
        assertNull(db.getBookShelf(2));
        assertEquals(1, db.getShelfListFav().size());
    }

    @Test
    public void chaptersAndBooks() {
        db.setBookShelf(1, "a", "Book1", 11, 0, "", "u1", 0.1f, new Date(), true);
        db.insertChapter(chapter(11, 1, "0", "0"));
        db.insertChapter(chapter(11, 1, "0", "12"));
        db.insertChapter(chapter(12, 1, "11", "0"));
        db.insertChapter(chapter(21, 2, "0", "22"));
        db.insertChapter(chapter(22, 2, "21", "0"));

        assertEquals("12", db.selectChapter(11).NextChapterId);
        assertNull(db.selectChapter(99));
        assertEquals(11, db.findFristChapter(1).ID);
        assertEquals(21, db.findFristChapter(2).ID);
        assertNull(db.findFristChapter(3));

        List<IChapterEntity> free = db.getFreeChapters();
        assertEquals(2, free.size());
        assertEquals(2, free.get(0).BookID);
        assertEquals(2, free.get(1).BookID);
        db.deleteFreeChapters();
        assertTrue(db.getFreeChapters().isEmpty());
        assertNull(db.selectChapter(21));
        assertEquals(12, db.selectChapter(12).ID);

        assertNull(db.selectBook(1));
        db.insertBook(book(1, "first"));
        db.insertBook(book(1, "second"));
        assertEquals("first", db.selectBook(1).Name);
    }

    private static IChapterEntity chapter(int id, int bid, String prev, String next) {
        IChapterEntity e = new IChapterEntity();
        e.ID = id;
        e.BookID = bid;
        e.PreviousChapterId = prev;
        e.NextChapterId = next;
        return e;
    }

    private static IBookEntity book(int id, String name) {
        IBookEntity e = new IBookEntity();
        e.ID = id;
        e.Name = name;
        return e;
    }
}
