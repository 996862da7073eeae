/*
 * Test helpers for the account screens. They create users directly on the test server through its
 * HTTP endpoints, drive activities by typing into, clicking and reading their views, and wait on
 * toasts and dialogs. http is the single request path. register uses it twice: first to have a
 * verification code issued, then to register with the code read back through smsCode.
 */
package com.soldedor.fm086.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the account tests: fresh users on the stand-in server, and the screens' views. */
public final class Accounts {

    private static final String SERVER = "https://www.service.example";
    /**
     * Starts from the clock so that separate runs use different numbers; e.g. a time ending in
     * 12345678 starts the counter at 123456780. AtomicLong keeps the numbers unique when tests run
     * on parallel threads.
     */
    private static final AtomicLong next = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

    private Accounts() {
    }

    /** A phone number nobody has registered yet. */
    public static String newPhone() {
        // Keeps nine digits after the 15; e.g. counter 123456781 gives 15123456781, eleven digits
        // that TelNumMatch accepts.
        return "15" + String.format("%09d", next.incrementAndGet() % 1000000000L);
    }

    /** The SMS code the stand-in last issued for the phone (its test-only endpoint). */
    static String smsCode(String mobile) {
        // A GET, since no form is passed.
        return JSON.parseObject(http("/stub/smscode?mobile=" + mobile, null)).getString("code");
    }

    /** Registers a new user with the phone and password as the app does; the reply's "data". */
    public static String register(String mobile, String password) {
        // The reply is ignored; this request only has to make the server issue a code that smsCode
        // can then read.
        http("/App/GetVerifyCode2", "mobile=" + mobile + "&vcode=" + Md5.md5(mobile + "VCODE_SALT_PLACEHOLDER"));
        // The password is sent as given, and the reply's data string is what loginNewUser saves as
        // the logged-in user.
        return JSON.parseObject(http("/App/register", "name=&mail=&mobile=" + mobile + "&code=" + smsCode(mobile)
                + "&pwd=" + password)).getString("data");
    }

    /** A new user, logged in as a finished login leaves it; its phone. */
    public static String loginNewUser(String password) {
        String phone = newPhone();
        BaseApplication.instance.saveUserInfo(register(phone, password));
        return phone;
    }

    public static String http(String path, String form) {
        try {
            // With a form, setDoOutput turns the request into a POST; without one, it stays a GET.
            HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
            if (form != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getInputStream throws for an error status, and every failure becomes an
            // AssertionError that fails the test.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return buf.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity the given one started last, with its intent, and brings it to onResume. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Consumes the recorded start, so a later call does not see the same intent again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so its extras reach the new activity, and brought through
        // setup to the resumed state.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Clicks the view; the toasts before it are forgotten. */
    static void click(Activity a, int id) {
        // Clears earlier toasts so that toast() afterwards sees only what this click produced; the
        // idle then runs any main-looper work the click posted.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static String toast() {
        // null when no toast has shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says text. */
    static void waitForToast(String text) {
        TestUtil.waitFor(() -> text.equals(toast()));
    }

    /** Waits until a dialog other than a progress dialog shows. */
    static AlertDialog waitForDialog() {
        TestUtil.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so it is excluded explicitly and the wait
            // continues until a real dialog appears.
            return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
