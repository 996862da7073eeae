/*
 * Helpers the tests share: waiting on the main looper, seeding or clearing the logged-in user, and
 * switching network access off through JVM-wide proxy properties.
 */
package com.soldedor.fm086;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soldedor.fm086.base.BaseApplication;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the stand-in server answers on worker threads, the app hears it on the main looper. */
public final class TestUtil {

    /** The seeded user of stubs/server/seed.json; its password is 123456. */
    public static final String SEEDED_LOGIN = "[{\"id\":1,\"name\":\"王工\",\"mobile\":\"13800000001\","
            + "\"rcode\":\"e10adc3949ba59abbe56e057f20f883e\",\"companyName\":\"郑州耐火材料有限公司\"}]";

    private TestUtil() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The looper is idled before each check, so results that worker threads posted are
        // delivered. The check repeats every 20 ms until the 10 s deadline, when fail throws.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs the seeded user in as a finished login leaves it. */
    public static void loginSeededUser() {
        // Stores the seeded user through the same saveUserInfo call that a login uses, without any
        // network request.
        BaseApplication.instance.saveUserInfo(SEEDED_LOGIN);
    }

    /** Takes the network away (every request goes to a proxy that no one runs) or gives it back. */
    public static void network(boolean up) {
        // Both schemes switch together. The properties are JVM-wide, so the change holds for every
        // later connection until network(true) clears them.
        for (String scheme : new String[] {"http", "https"}) {
            if (up) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            } else {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", "1");
            }
        }
    }

    /** Logs out; statics outlive a test, so each test that cares starts from here. */
    public static void logout() {
        BaseApplication.instance.clearLogin();
    }
}
