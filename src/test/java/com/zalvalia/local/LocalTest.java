package com.zalvalia.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvalia.comp.CFun;
import com.zalvalia.comp.LoginHistory;
import com.zalvalia.entities.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deviceCodeIsMadeOnceAndKept() {
        assertEquals("", MainPreferences.getInstance().getMCode());
        String code = CFun.getUUID(context);
        assertFalse(code.isEmpty());
        assertEquals(code, CFun.getUUID(context));
        assertEquals(code, MainPreferences.getInstance().getMCode());
    }

    @Test
    public void userFromNothingStoredToLoginAndLogout() {
        UserLocal local = UserLocal.getInstance();
        assertEquals(0, local.getUser().getId());
        assertEquals("", local.getUser().getPhone());
        assertEquals("", local.getExpDate());

        User user = new User();
        user.setId(7);
        user.setuFrom(10);
        local.login(user);
        local.setNickname("n");
        CFun.saveMoney(30, 5, null);
        assertEquals(7, local.getUser().getId());
        assertEquals("n", local.getUser().getNickname());
        assertEquals("", local.getUser().getPhone());
        assertEquals(30, local.getMoneyTotal());
        assertEquals(5, local.getGiveMoneyTotal());
        assertEquals("", local.getExpDate());

        local.logout();
        assertEquals(0, local.getUser().getId());
        assertEquals(0, local.getMoneyTotal());
    }

    @Test
    public void firstRunOnlyOnce() {
        assertTrue(LoginHistory.updateStatus());
        assertFalse(LoginHistory.updateStatus());
    }
}
