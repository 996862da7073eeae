/*
 * Checks that BaseApplication restores a login from its UserInfo preferences, whether the keys are
 * written by hand or saved by saveUserInfo from a login reply, and that clearLogin removes it.
 * restart imitates a new start by resetting the static login fields and calling loadUserFromPrefs
 * on the running application.
 */
package com.soldedor.fm086.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * A one-element JSON array, the login reply shape that saveUserInfo is given here.
     */
    private static final String LOGIN_REPLY = "[{\"id\":7,\"name\":\"王工\",\"mobile\":\"13800000007\","
            + "\"rcode\":\"e10adc3949ba59abbe56e057f20f883e\",\"companyName\":\"耐火材料厂\",\"province\":3}]";

    /**
     * Resetting loggedIn, userId and userMobile first means those asserted values after restart
     * must come from the preferences.
     */
    private BaseApplication restart() {
        BaseApplication.loggedIn = false;
        BaseApplication.userId = 0;
        BaseApplication.userMobile = null;
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.loadUserFromPrefs();
        return app;
    }

    @Test
    public void restoresSavedLoginFromPreferences() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // islogin, id and UserRcode are the keys that, per the asserts after restart,
        // loadUserFromPrefs turns into loggedIn, userId and userRcode.
        app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putBoolean("islogin", true).putInt("id", 12).putString("UserRcode", "abc").commit();

        restart();

        assertTrue(BaseApplication.loggedIn);
        assertEquals(12, BaseApplication.userId);
        assertEquals("abc", BaseApplication.userRcode);
    }

    @Test
    public void savedLoginReplySurvivesRestartUntilCleared() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        app.saveUserInfo(LOGIN_REPLY);

        restart();
        assertTrue(BaseApplication.loggedIn);
        assertEquals(7, BaseApplication.userId);
        assertEquals("13800000007", BaseApplication.userMobile);
        assertEquals("耐火材料厂", BaseApplication.companyName);

        // After clearLogin, reloading must leave the user logged out.
        app.clearLogin();
        restart();
        assertFalse(BaseApplication.loggedIn);
    }
}
