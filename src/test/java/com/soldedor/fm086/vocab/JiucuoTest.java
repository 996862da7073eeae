/*
 * Tests JiucuoActivity, which submits a correction of an existing dictionary entry, and
 * JiucuolishiActivity, which lists the user's corrections in tabs for approved, rejected and
 * pending entries. The entry screen is opened as open describes, with the original Chinese and
 * English, entry id 5 and isEnglish false. It shows the originals and copies the English into the
 * editable field. Outcomes are checked through toasts, the result dialog, the "laiyuan"
 * preferences and the history tabs, with the waits done by the VocabScreens helpers and
 * TestUtil.waitFor.
 */
package com.soldedor.fm086.vocab;

import static com.soldedor.fm086.vocab.VocabScreens.confirmDialog;
import static com.soldedor.fm086.vocab.VocabScreens.list;
import static com.soldedor.fm086.vocab.VocabScreens.row;
import static com.soldedor.fm086.vocab.VocabScreens.start;
import static com.soldedor.fm086.vocab.VocabScreens.tap;
import static com.soldedor.fm086.vocab.VocabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.JiucuoActivity;
import com.soldedor.fm086.JiucuolishiActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TranslateDetailActivity;
import com.soldedor.fm086.TranslateDetailActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiucuoTest {

    /** As WordDetailActivity starts it for a Chinese headword. */
    private static JiucuoActivity open(String chinese, String english) {
        // The originals passed as "Chinese" and "English" come back in yuan_chinese and
        // yuan_english; isEnglish false marks the headword as Chinese.
        return start(JiucuoActivity.class, new Intent(RuntimeEnvironment.getApplication(), JiucuoActivity.class)
                .putExtra("Chinese", chinese).putExtra("English", english).putExtra("id", 5)
                .putExtra("isEnglish", false));
    }

    private static void set(JiucuoActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Returns the latest toast right after the click, so it only fits checks that toast on the
     * click itself; checks that need a server answer are waited for instead.
     */
    private static String submit(JiucuoActivity a) {
        a.findViewById(R.id.jiucuo).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void correctionIsPendingInTheHistory() {
        TestUtil.loginSeededUser();
        JiucuoActivity a = open("硅砖", "silica brick");
        assertEquals("硅砖", text(a, R.id.yuan_chinese));
        assertEquals("silica brick", text(a, R.id.yuan_english));
        assertEquals("silica brick", text(a, R.id.et_english));
        // The nanoTime suffix makes the corrected Chinese unique, so the pending tab has exactly
        // one row showing it.
        String chinese = "硅质耐火砖" + System.nanoTime();
        set(a, R.id.et_chinese, chinese);
        set(a, R.id.laiyuan, "GB/T 2608");
        a.findViewById(R.id.jiucuo).performClick();

        // After the positive button, the started Intent targets the correction history with
        // jiucuosuccess set to true.
        Intent next = confirmDialog(a, "纠错已完成");
        assertEquals(JiucuolishiActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("jiucuosuccess", false));

        JiucuolishiActivity history = start(JiucuolishiActivity.class, next);
        // With jiucuosuccess set, the history opens on tab 2, the pending corrections.
        assertEquals(2, VocabScreens.pager(history).getCurrentItem());
        ListView pending = list(history, 2, R.id.listView2);
        // row matches on tv_chinese or tv_english; the pending row pairs the new Chinese with the
        // unchanged English.
        assertEquals("silica brick", text(row(pending, chinese), R.id.tv_english));
        assertEquals("未审核", text(row(pending, chinese), R.id.state));
        // Tapping a pending row starts no screen, so getNextStartedActivity returns null.
        assertNull(tap(history, pending, chinese));
    }

    @Test
    public void checksInTheCodesOrder() {
        TestUtil.loginSeededUser();
        JiucuoActivity a = open("刚玉", "corundum");
        TextView approved = (TextView) a.findViewById(R.id.num);
        // The approved count comes from the server, so the test waits for it before reading; for
        // the seeded user it is 1.
        TestUtil.waitFor(() -> approved.getText().length() > 0);
        assertEquals("1", approved.getText().toString());

        set(a, R.id.laiyuan, "");
        set(a, R.id.et_chinese, "");
        set(a, R.id.et_english, "");
        // Emptying all three fields and filling them one at a time shows the order of the checks:
        // source first, then Chinese, then English, each stopping at the first empty field.
        assertEquals("请输入词条来源！", submit(a));
        set(a, R.id.laiyuan, "耐火材料手册");
        assertEquals("请输入中文解释！", submit(a));
        set(a, R.id.et_chinese, "白刚玉");
        assertEquals("请输入英文解释！", submit(a));

        // the screen leaves the login to its callers; the server refuses a correction without one
        TestUtil.logout();
        set(a, R.id.et_english, "white fused alumina");
        submit(a);
        // The refusal comes back in the server's answer, so it is waited for instead of read on
        // the click.
        TestUtil.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheAnswers() {
        TestUtil.loginSeededUser();
        JiucuoActivity a = open("镁砖", "magnesia brick");
        // A unique source lets the CTLY value waited for below prove that this submission was
        // taken.
        String source = "YB/T " + System.nanoTime();
        set(a, R.id.laiyuan, source);
        set(a, R.id.et_chinese, "镁质砖");
        a.findViewById(R.id.jiucuo).performClick();
        // Back is pressed right after the submit, before any answer can arrive.
        a.findViewById(R.id.back_button).performClick();
        // the correction is taken and its source kept; the left screen shows no dialog
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("laiyuan", 0);
        TestUtil.waitFor(() -> source.equals(prefs.getString("CTLY", "")));
        // No AlertDialog has been shown at all during this test, neither while submitting nor for
        // the answer.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiucuolishiActivity.class);
        // The history is started and destroyed while its first two tabs still wait for their rows,
        // and the answers then reach the tabs of the destroyed screen.
        VocabScreens.leaveWhileTabsLoad(JiucuolishiActivity.class, intent);
        // the left tabs heard their answers quietly; back on the screen, its lists show
        JiucuolishiActivity history = start(JiucuolishiActivity.class, intent);
        assertEquals("审核通过", text(row(list(history, 0, R.id.listView2), "高铝砖"), R.id.state));
    }

    @Test
    public void historyTabsAndTheirTaps() {
        TestUtil.loginSeededUser();
        // Without jiucuosuccess the history opens on tab 0, the approved corrections.
        JiucuolishiActivity a = start(JiucuolishiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JiucuolishiActivity.class));
        assertEquals(0, VocabScreens.pager(a).getCurrentItem());
        assertEquals("审核通过", text(row(list(a, 0, R.id.listView2), "高铝砖"), R.id.state));
        // The detail Intent carries the title "tit", entry id 4 and isEnglish false for this
        // Chinese headword.
        Intent detail = tap(a, list(a, 0, R.id.listView2), "高铝砖");
        assertEquals(TranslateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("我的纠错", detail.getStringExtra("tit"));
        assertEquals(4, detail.getIntExtra("id", 0));
        assertFalse(detail.getBooleanExtra("isEnglish", true));

        // an English headword comes first in its row
        ListView rejected = list(a, 1, R.id.listView2);
        // row finds the entry through tv_chinese, which shows the English headword; tv_english
        // then shows the Chinese text.
        assertEquals("硅石砖", text(row(rejected, "silica brick"), R.id.tv_english));
        // TranslateDetailActivity2 shows the title, the rejection reason and the date for the
        // tapped rejected row.
        TranslateDetailActivity2 audit = start(TranslateDetailActivity2.class, tap(a, rejected, "silica brick"));
        assertEquals("我的纠错", text(audit, R.id.title));
        assertEquals("原释义“硅砖”为通用译名，不予修改", text(audit, R.id.yuanyin));
        assertEquals("2024-02-26", text(audit, R.id.date));
    }
}
