/*
 * Checks that each resource the package ships under one of R's field names still resolves to the
 * id compiled into R. It walks every nested class of R except styleable and looks up each static
 * int field at runtime by name and type. Names with no matching resource are skipped. At least one
 * match is required, so the test cannot pass by matching nothing.
 */
package com.zalvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The code compiles against the first commit's R.java, so every resource the package ships under one
 * of R's names must carry R's id.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

    @Test
    public void shippedResourcesKeepTheIdsOfR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds attribute arrays and their indexes, not resource ids, so its ints
            // cannot be checked this way.
            if (type.getSimpleName().equals("styleable"))
                continue;
            for (Field field : type.getDeclaredFields()) {
                // Only static int constants are checked; int[] fields and anything else are
                // skipped.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class)
                    continue;
                int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.zalvalia");
                // getIdentifier returns 0 when no resource has that name and type.
                if (id == 0)
                    continue;
                shipped++;
                assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
            }
        }
        // Without this, a run where nothing resolved would pass silently.
        assertTrue(shipped > 0);
    }
}
