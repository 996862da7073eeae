/*
 * Helpers the word-help tests share: logging in the second user, making words no earlier request
 * used, reading and tapping list rows, pressing a dialog's positive button and taking started
 * Intents. askInInteraction chains these to create a request through the interaction screen. It
 * returns the Intent a tap on that request starts, which the reply tests reuse to open other
 * screens.
 */
package com.soldedor.fm086.wordhelp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soldedor.fm086.HuifuqiuzhuActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.beans.Huifuqiuzhu;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** What the word-help tests share: the two seeded users, fresh words, list rows, the dialog. */
final class WordHelpTests {

    /** The second user the stand-in server adds (WordHelp.java), password 123456. */
    static final String SECOND_LOGIN = "[{\"id\":2,\"name\":\"李工\",\"mobile\":\"13800000002\","
            + "\"rcode\":\"e10adc3949ba59abbe56e057f20f883e\",\"companyName\":\"洛阳耐火材料研究所\"}]";

    private static final AtomicInteger SEQ = new AtomicInteger();

    private WordHelpTests() {
    }

    static void loginSecondUser() {
        BaseApplication.instance.saveUserInfo(SECOND_LOGIN);
    }

    /** A word no test has asked for yet: Chinese, or English when english. */
    static String freshWord(boolean english) {
        // Two low decimal digits are left for the counter: a time remainder of 12345 and counter
        // value 1 give n = 1234501, and the counter keeps two calls that land on the same
        // remainder apart.
        int n = (int) (System.nanoTime() % 100000) * 100 + SEQ.incrementAndGet();
        return english ? "refractory mortar " + n : "镁碳砖抗氧化剂" + n;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row view the list's adapter makes for position (as the list draws it). */
    static View row(AdapterView<?> list, int position) {
        // With no view to recycle, the adapter builds a new row, so reading it doesn't depend on
        // which rows are on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the first row whose view shows text under id, or -1. */
    static int find(AdapterView<?> list, int id, String text) {
        // A list without an adapter counts as having no rows, so find gives -1 while the list is
        // still unset; rows lacking a view under id are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = row(list, i);
            if (v.findViewById(id) != null && text.equals(text(v, id))) {
                return i;
            }
        }
        return -1;
    }

    static void waitForRow(AdapterView<?> list, int id, String text) {
        TestUtil.waitFor(() -> find(list, id, text) >= 0);
    }

    static void clickRow(AdapterView<?> list, int position) {
        list.setSelection(position);
        // Child views exist only for visible rows, so the click waits until position is in the
        // visible range and then maps it to a child index: position 12 with row 10 first visible
        // is child 2. The position also serves as the row id.
        TestUtil.waitFor(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Presses 确定 on the latest dialog once it shows. */
    static void confirmDialog() {
        TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The one-element array carries the Intent out of the lambda; getNextStartedActivity
        // removes it from the shadow's queue, so repeated calls return the started activities in
        // order.
        TestUtil.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The logged-in user asks for word in 生词互动 (HuifuqiuzhuActivity); returns the request as that
     * screen lists it, and the Intent its tap starts.
     */
    static Intent askInInteraction(String word) {
        HuifuqiuzhuActivity activity = Robolectric.buildActivity(HuifuqiuzhuActivity.class).setup().get();
        AdapterView<?> list = activity.findViewById(R.id.listView1);
        ((TextView) activity.findViewById(R.id.editword)).setText(word);
        activity.findViewById(R.id.btn_qiuzhu).performClick();
        waitForRow(list, R.id.content, word);
        int at = find(list, R.id.content, word);
        clickRow(list, at);
        Intent open = nextStarted(activity);
        assertEquals(word, ((Huifuqiuzhu) open.getSerializableExtra("Huifuqiuzhu")).getContent());
        return open;
    }
}
