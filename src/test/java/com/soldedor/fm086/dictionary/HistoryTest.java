/*
 * Robolectric tests of the lookup history and of a single history record. Each test logs the
 * seeded user in and clears the server's translation track. Lookups are recorded by posting the
 * same search the app sends, then HistoryActivity's list, edit bar and dialogs are driven. A
 * second path follows a row into FanyihistoyrDetailsActivity, where the record is added to the
 * word book, sent for correction or deleted. The server is queried afterwards to confirm each
 * change, and every asynchronous result is awaited with TestUtil.waitFor.
 */
package com.soldedor.fm086.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.soldedor.fm086.FanyihistoyrDetailsActivity;
import com.soldedor.fm086.HistoryActivity;
import com.soldedor.fm086.JiucuoActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The server's lookup history and one record's detail. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() {
        TestUtil.loginSeededUser();
        // Clearing the track under this category gives each test an empty history to start from.
        Dict.post("ClearTrackData", "categroyName", "词典翻译");
    }

    /** Looks the words up as the logged-in user, which records them. */
    static void lookUp(String... words) {
        for (String word : words) {
            // Only the server's record of the lookup matters here; the reply is ignored.
            Dict.post("DTranslationTop", "keyword", word, "pageindex", "1", "pageSize", "5");
        }
    }

    static ListView historyOf(HistoryActivity history, int rows) {
        ListView list = history.findViewById(R.id.lv_word_history);
        // The wait is for an exact count, not just an adapter, so the same call also awaits the
        // list after a delete or clear shrinks it.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void historyListsLookupsNewestFirstToEditDeleteAndClear() {
        // Five lookups give three rows. The repeated spinel appears once and at the top, since it
        // was looked up last, and mag leaves no row.
        lookUp("spinel", "mag", "硅砖", "tundish", "spinel");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = historyOf(history, 3);
        assertEquals("[尖晶石, 中间包, 硅砖]", Dict.column(list, R.id.tv_top).toString());
        // Row 1 shows the translation in tv_top and the word as typed in tv_bottom.
        assertEquals("tundish", Dict.text(Dict.rows(list).get(1), R.id.tv_bottom));

        history.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, history.findViewById(R.id.bottomLayout).getVisibility());
        // Deleting with nothing ticked only shows a toast and leaves the list as it is.
        history.findViewById(R.id.shanchu).performClick();
        assertEquals("请选中要删除的内容...", ShadowToast.getTextOfLatestToast());
        // The tick is the row's imageView1; it must be set after edit mode is on.
        Dict.row(list, R.id.tv_top, "中间包").findViewById(R.id.imageView1).performClick();
        history.findViewById(R.id.shanchu).performClick();
        historyOf(history, 2);
        assertEquals("[尖晶石, 硅砖]", Dict.column(list, R.id.tv_top).toString());

        history.findViewById(R.id.qingkong).performClick();
        // Clearing asks for confirmation first; only the positive button empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        historyOf(history, 0);
        // Clearing also ends edit mode: the button label is restored and the bottom bar is hidden.
        assertEquals("编辑", Dict.text(history, R.id.edit));
        assertEquals(View.GONE, history.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void aRecordShowsItsWordToAddCorrectOrDelete() {
        // Called with no ids, this empties the word book, so the later add is checked against a
        // book known to lack the word.
        Dict.wordBookOf();
        lookUp("andalusite");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = historyOf(history, 1);
        Dict.clickRow(list, Dict.rows(list).get(0));
        // The intent from the row tap is reused to build the detail screen, so its extras reach
        // the record exactly as the app sends them.
        Intent open = shadowOf(history).getNextStartedActivity();
        FanyihistoyrDetailsActivity record = Robolectric.buildActivity(FanyihistoyrDetailsActivity.class, open).setup().get();
        // Details arrive asynchronously, so the test waits until the first text is filled.
        TestUtil.waitFor(() -> !Dict.text(record, R.id.tv_translate_detail1).isEmpty());
        assertEquals("红柱石", Dict.text(record, R.id.tv_translate_detail1));
        assertEquals("andalusite", Dict.text(record, R.id.tv_translate_detail2));

        record.findViewById(R.id.tianjiadaodanciben).performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Dict.post("WordBookList").contains("红柱石"));
        record.findViewById(R.id.jiucuo).performClick();
        Intent correct = shadowOf(record).getNextStartedActivity();
        assertEquals(JiucuoActivity.class.getName(), correct.getComponent().getClassName());
        // The correction screen receives the record's dictionary id, which is 12 for this word.
        assertEquals(12, correct.getIntExtra("id", 0));

        record.findViewById(R.id.edit).performClick();
        TestUtil.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, record.findViewById(R.id.edit).getVisibility());
        // After the delete, the track listing of type 0 no longer includes the word.
        assertFalse(Dict.post("GetTrackData", "tp", "0").contains("红柱石"));
    }

    @Test
    public void aRecordWhoseDetailsFailedStillTakesTaps() {
        // A record id of 999 makes the detail request fail.
        FanyihistoyrDetailsActivity record = Robolectric.buildActivity(FanyihistoyrDetailsActivity.class,
                new Intent().putExtra("id", 999)).setup().get();
        // The loading dialog closing shows that the detail request has finished, even though it
        // failed.
        TestUtil.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        record.findViewById(R.id.jiucuo).performClick();
        // Without loaded details, tapping correction starts nothing.
        assertNull(shadowOf(record).getNextStartedActivity());
        record.findViewById(R.id.tianjiadaodanciben).performClick();
        // Adding still reaches the server, and its error comes back as a toast.
        TestUtil.waitFor(() -> "词条不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
