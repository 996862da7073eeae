/*
 * Drives ExpandVocabularyActivity under Robolectric against the seeded server user, from filling
 * the form, through the submit's result dialog, to the history screen that dialog opens. Each test
 * logs in through TestUtil, opens the screen with an Intent carrying a word and the flag
 * "translate", types into its EditTexts and clicks its buttons. It then reads the outcome from
 * toasts, dialogs, started Intents or the "laiyuan" preferences. Server answers arrive
 * asynchronously, so the VocabScreens helpers and TestUtil.waitFor poll until the views they read
 * are filled. Words that must be new carry a System.nanoTime() suffix, so each run submits a
 * distinct word.
 */
package com.soldedor.fm086.vocab;

import static com.soldedor.fm086.vocab.VocabScreens.confirmDialog;
import static com.soldedor.fm086.vocab.VocabScreens.list;
import static com.soldedor.fm086.vocab.VocabScreens.row;
import static com.soldedor.fm086.vocab.VocabScreens.start;
import static com.soldedor.fm086.vocab.VocabScreens.tap;
import static com.soldedor.fm086.vocab.VocabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.ExpandVocabularyActivity;
import com.soldedor.fm086.ExpandVocabularyHistoryActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TranslateDetailActivity;
import com.soldedor.fm086.TranslateDetailActivity2;
import com.soldedor.fm086.base.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpandVocabularyTest {

    /**
     * Builds the launch Intent and takes the activity through setup(), so the returned screen is
     * resumed and laid out. The tests show where the word lands: a Latin word is prefilled into
     * et_english, a Chinese word into et_chinese.
     */
    private static ExpandVocabularyActivity open(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandVocabularyActivity.class)
                .putExtra("word", word).putExtra("flag", "translate");
        return start(ExpandVocabularyActivity.class, intent);
    }

    /**
     * Replaces the field's whole text in one step, which also fires its text watchers;
     * formChecksPrefillAndClear relies on this when it checks how the English field reacts.
     */
    private static void set(ExpandVocabularyActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void submittedEntryIsPendingInTheHistory() {
        TestUtil.loginSeededUser();
        // The nanoTime suffix keeps this entry apart from entries of earlier runs, so the lookup
        // in the pending tab at the end can only match this submission.
        String english = "spinel brick " + System.nanoTime();
        ExpandVocabularyActivity a = open(english);
        assertEquals(english, text(a, R.id.et_english));
        set(a, R.id.et_chinese, "尖晶石砖");
        set(a, R.id.laiyuan, "耐火材料手册");
        ((CheckBox) a.findViewById(R.id.niming)).setChecked(true);
        // The click starts the network submission and returns at once; nothing is answered yet at
        // this point.
        a.findViewById(R.id.btn_confirm).performClick();

        // confirmDialog waits for the answer's dialog, checks that its message starts with the
        // given text, taps the positive button and returns the Intent that started; by then the
        // English field has been emptied for the next entry.
        Intent next = confirmDialog(a, "扩充单词已完成");
        assertEquals("", text(a, R.id.et_english));
        assertEquals(ExpandVocabularyHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("success", false));
        // the source is kept for the next entry
        assertEquals("耐火材料手册", text(open("x"), R.id.laiyuan));

        // The returned Intent has "success" set to true, so the history screen opens on tab 2, the
        // pending entries, instead of its first tab.
        ExpandVocabularyHistoryActivity history = start(ExpandVocabularyHistoryActivity.class, next);
        assertEquals(2, VocabScreens.pager(history).getCurrentItem());
        ListView pending = list(history, 2, R.id.lv_word_history);
        // row throws unless some row shows the word, so this check also proves the new entry is
        // listed.
        assertEquals("未审核", text(row(pending, english), R.id.state));
    }

    @Test
    public void formChecksPrefillAndClear() {
        TestUtil.loginSeededUser();
        // A Chinese word is prefilled into the Chinese field and leaves the English field empty.
        ExpandVocabularyActivity a = open("硅酸铝纤维");
        assertEquals("硅酸铝纤维", text(a, R.id.et_chinese));
        assertEquals("", text(a, R.id.et_english));

        // the English field refuses Chinese: it goes back to its last value
        set(a, R.id.et_english, "ceramic fiber");
        set(a, R.id.et_english, "ceramic fiber纤维");
        // Because set replaces the text in one step, the rejected value never stays; the field
        // falls back to "ceramic fiber".
        assertEquals("ceramic fiber", text(a, R.id.et_english));

        // Cancel empties both the Chinese and the English field.
        a.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", text(a, R.id.et_chinese));
        assertEquals("", text(a, R.id.et_english));

        set(a, R.id.et_english, "ceramic fiber");
        a.findViewById(R.id.btn_confirm).performClick();
        // With the Chinese field empty, the toast is read right after the click with no wait, so
        // this check is made on the click itself and needs no server answer.
        assertEquals("请同时填写中英文解释", ShadowToast.getTextOfLatestToast());

        TestUtil.logout();
        set(a, R.id.et_chinese, "硅酸铝纤维");
        a.findViewById(R.id.btn_confirm).performClick();
        // Once logged out, a filled form sends the user to LoginActivity instead of submitting;
        // the shadow records that start.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A screen opened while logged out hides the linearlayout view, the one that opens the
        // history in approvedCountAndHistoryTabs.
        assertEquals(android.view.View.GONE, open("x").findViewById(R.id.linearlayout).getVisibility());
    }

    @Test
    public void staleSessionShowsTheRefusal() {
        TestUtil.loginSeededUser();
        // Logging in first and then overwriting userRcode keeps the client logged in locally while
        // every request carries a session code the server turns down.
        BaseApplication.userRcode = "0123456789abcdef0123456789abcdef"; // a session the server no longer takes
        ExpandVocabularyActivity a = open("andalusite");
        set(a, R.id.et_chinese, "红柱石");
        a.findViewById(R.id.btn_confirm).performClick();
        // the count's refusal, asked for first, is heard before the submission's
        TestUtil.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The refused count request leaves vocabularyNum empty.
        assertEquals("", text(a, R.id.vocabularyNum));
    }

    @Test
    public void leavingWhileSubmittingKeepsTheEntryAndShowsNoDialog() {
        TestUtil.loginSeededUser();
        String english = "zircon brick " + System.nanoTime();
        ExpandVocabularyActivity a = open(english);
        set(a, R.id.et_chinese, "锆英石砖");
        set(a, R.id.laiyuan, english);
        a.findViewById(R.id.btn_confirm).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back: the progress dialog goes
        a.findViewById(R.id.back_button).performClick();   // back again: the screen goes
        // Even though the screen was left mid-request, the submission still completes and stores
        // its source under CTLY in the "laiyuan" preferences.
        TestUtil.waitFor(() -> english.equals(a.getSharedPreferences("laiyuan", 0).getString("CTLY", "")));
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        // Either no dialog is showing, or the latest one is the progress dialog, which has no
        // content view; so no result dialog was built for the screen that was left.
        assertTrue(!last.isShowing() || last.findViewById(R.id.content) == null);
    }

    @Test
    public void existingWordOffersItsEntry() {
        TestUtil.loginSeededUser();
        // The server already knows mullite, so the submit answers with the existing-word dialog,
        // whose button opens TranslateDetailActivity for entry id 3.
        ExpandVocabularyActivity a = open("mullite");
        set(a, R.id.et_chinese, "莫来石");
        a.findViewById(R.id.btn_confirm).performClick();
        Intent next = confirmDialog(a, "词库中已有该词");
        assertEquals(TranslateDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("id", 0));
    }

    @Test
    public void approvedCountAndHistoryTabs() {
        TestUtil.loginSeededUser();
        ExpandVocabularyActivity a = open("x");
        TextView count = (TextView) a.findViewById(R.id.vocabularyNum);
        // The approved count arrives from the server, so the test waits for the text to become
        // non-empty; for the seeded user it reads 2.
        TestUtil.waitFor(() -> count.getText().length() > 0);
        assertEquals("2", count.getText().toString());
        // Tapping linearlayout opens the history without the "success" extra.
        a.findViewById(R.id.linearlayout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ExpandVocabularyHistoryActivity.class.getName(), next.getComponent().getClassName());

        // without "success" the first tab with rows opens: the approved ones
        ExpandVocabularyHistoryActivity history = start(ExpandVocabularyHistoryActivity.class, next);
        assertEquals(0, VocabScreens.pager(history).getCurrentItem());
        // tap clicks the mullite row in tab 0 and returns the Intent that click started.
        Intent detail = tap(history, list(history, 0, R.id.lv_word_history), "mullite");
        assertEquals(TranslateDetailActivity.class.getName(), detail.getComponent().getClassName());
        TranslateDetailActivity word = start(TranslateDetailActivity.class, detail);
        // The detail screen fills its fields from the server; the second field is read only after
        // the first has text.
        TestUtil.waitFor(() -> text(word, R.id.tv_translate_detail1).length() > 0);
        assertEquals("莫来石", text(word, R.id.tv_translate_detail2));

        // Tab 1 holds the rejected entries; the misspelt "magnesia carbon brik" is one of them.
        ListView rejected = list(history, 1, R.id.lv_word_history);
        assertEquals("审核未通过", text(row(rejected, "magnesia carbon brik"), R.id.state));
        Intent reason = tap(history, rejected, "magnesia carbon brik");
        // A rejected row opens TranslateDetailActivity2, which loads the reason and the date of
        // the rejection.
        TranslateDetailActivity2 audit = start(TranslateDetailActivity2.class, reason);
        TestUtil.waitFor(() -> text(audit, R.id.yuanyin).length() > 0);
        assertEquals("英文拼写有误，应为 magnesia carbon brick", text(audit, R.id.yuanyin));
        assertEquals("2024-03-09", text(audit, R.id.date));
    }
}
