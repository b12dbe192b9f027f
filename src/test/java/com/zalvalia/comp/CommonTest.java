/*
 * Checks Common.GetPageCount: 20 items at 10 per page gives 2 pages, and 0 items gives 0.
 */
package com.zalvalia.comp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonTest {

    @Test
    public void pagesAlreadyLoaded() {
        assertEquals(2, Common.GetPageCount(20, 10));
        assertEquals(0, Common.GetPageCount(0, 10));
    }
}
