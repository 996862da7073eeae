/*
 * Robolectric tests of the word-book screens, each run as the seeded user. Dict.wordBookOf fills
 * the server's book, after which NewWordsBookActivity, WordListActivity or WordsBookActivity is
 * opened and its list awaited by row count. Ticks, deletes, clearing and edit-mode labels are
 * driven through the screens, and entries are followed into WordBookActivity or
 * WordsBookDetailsActivity. Server state is checked afterwards through Dict.post. Some tests also
 * pause, resume, stop or destroy screens, or turn the network off, to check how loading behaves
 * around those steps.
 */
package com.soldedor.fm086.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.soldedor.fm086.JiucuoActivity;
import com.soldedor.fm086.MineActivity;
import com.soldedor.fm086.NewWordsBookActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WordBookActivity;
import com.soldedor.fm086.WordListActivity;
import com.soldedor.fm086.WordsBookActivity;
import com.soldedor.fm086.WordsBookDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The word books: the one Mine opens, the two older lists and the entry screens they open. */
@RunWith(RobolectricTestRunner.class)
public class WordBookTest {

    @Before
    public void setUp() {
        TestUtil.loginSeededUser();
    }

    static ListView loaded(ListView list, int rows) {
        // Waiting for an exact count lets the same call await the first load and any reload after
        // a delete.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Ticks the rows with these top texts, then deletes the ticked ones. */
    static void tickAndDelete(ListView list, int checkbox, View delete, String... tops) {
        for (String top : tops) {
            // Rows are found by their tv_top text, so each name must be unique in the list.
            Dict.row(list, R.id.tv_top, top).findViewById(checkbox).performClick();
        }
        delete.performClick();
    }

    static void confirm() {
        // The latest dialog is assumed to be the confirmation just opened by the tap before.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void mineOpensTheWordBookGroupedByInitialToEditDeleteAndClear() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.WordsBook).performClick();
        // The Mine entry opens NewWordsBookActivity; the book itself is built separately below.
        assertEquals(NewWordsBookActivity.class.getName(), Dict.startedClass(mine));

        Dict.wordBookOf(4, 3, 41, 12, 31);
        NewWordsBookActivity book = Robolectric.buildActivity(NewWordsBookActivity.class).setup().get();
        ListView list = loaded(book.findViewById(R.id.mListView), 5);
        // Rows are ordered by the initial of their first character, whether English or Chinese: A,
        // G, H, M, then X.
        assertEquals("[andalusite, 刚玉砖, high alumina brick, 莫来石, X射线衍射]", Dict.column(list, R.id.tv_top).toString());
        List<View> rows = Dict.rows(list);
        assertEquals("A", Dict.text(book, R.id.group_title));
        // The book's pinned header shows A for the first group, and the first row's own title is
        // hidden.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.group_title).getVisibility());
        assertEquals("G", Dict.text(rows.get(1), R.id.group_title));
        // The row starting with X begins a new group, so its title is shown.
        assertEquals(View.VISIBLE, rows.get(4).findViewById(R.id.group_title).getVisibility());

        book.findViewById(R.id.new_words_edit).performClick();
        // The edit label switches to 取消 asynchronously, so the test waits for it.
        TestUtil.waitFor(() -> "取消".equals(Dict.text(book, R.id.new_words_edit)));
        assertEquals(View.VISIBLE, book.findViewById(R.id.layout_ll).getVisibility());
        tickAndDelete(list, R.id.checkbox, book.findViewById(R.id.delete_selected), "刚玉砖", "莫来石");
        loaded(list, 3);
        assertEquals("[andalusite, high alumina brick, X射线衍射]", Dict.column(list, R.id.tv_top).toString());
        book.findViewById(R.id.delete_selected).performClick();
        // Deleting with nothing ticked only shows a toast.
        assertEquals("您未选中任何条目", ShadowToast.getTextOfLatestToast());

        book.findViewById(R.id.clear_all).performClick();
        confirm();
        loaded(list, 0);
        assertEquals(View.VISIBLE, book.findViewById(R.id.nodata).getVisibility());
        book.findViewById(R.id.new_words_edit).performClick();
        // Two taps on an emptied book must still leave the label at 编辑.
        book.findViewById(R.id.new_words_edit).performClick();
        TestUtil.waitFor(() -> "编辑".equals(Dict.text(book, R.id.new_words_edit)));
    }

    @Test
    public void aWordBookEntrySpeaksSharesReportsAndIsRemoved() {
        Dict.wordBookOf(4);
        NewWordsBookActivity book = Robolectric.buildActivity(NewWordsBookActivity.class).setup().get();
        ListView list = loaded(book.findViewById(R.id.mListView), 1);
        Dict.clickRow(list, Dict.rows(list).get(0));
        Intent open = shadowOf(book).getNextStartedActivity();
        assertEquals(4, open.getIntExtra("id", 0));
        // The entry opens with dictionary id 4 and its Chinese name.
        assertEquals("高铝砖", open.getStringExtra("name"));

        WordBookActivity entry = Robolectric.buildActivity(WordBookActivity.class, open).setup().get();
        ListView detail = entry.findViewById(R.id.lv_detail);
        TestUtil.waitFor(() -> detail.getAdapter() != null);
        // The first two detail rows are the Chinese name and its English.
        assertEquals("[高铝砖, high alumina brick]", Dict.column(detail, R.id.txtchinese).subList(0, 2).toString());
        View english = Dict.row(detail, R.id.txtchinese, "high alumina brick");
        english.findViewById(R.id.imgbtnyuyin).performClick();
        // The speak button reports through a toast once playback has finished.
        TestUtil.waitFor(() -> "播放完成".equals(ShadowToast.getTextOfLatestToast()));
        // Sharing is only tapped here, without any check of its result.
        Dict.rows(detail).get(0).findViewById(R.id.imgbtnshared).performClick();

        View source = Dict.row(detail, R.id.laiyuan, "refractories window");
        // The source row reports the entry as already added.
        assertEquals("已添加", Dict.text(source, R.id.txtadd));
        source.findViewById(R.id.jiucuo).performClick();
        Intent correct = shadowOf(entry).getNextStartedActivity();
        assertEquals(JiucuoActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals("高铝砖", correct.getStringExtra("Chinese"));
        assertEquals("high alumina brick", correct.getStringExtra("English"));

        source.findViewById(R.id.tianjiadaodanciben).performClick();
        // Removing the entry from the book closes the screen.
        TestUtil.waitFor(entry::isFinishing);
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertFalse(Dict.post("WordBookList").contains("高铝砖"));
    }

    @Test
    public void theWordBookDropsTicksItReloadsAndLoadsNothingIntoAClosedScreen() {
        Dict.wordBookOf(4, 3, 41);
        ActivityController<NewWordsBookActivity> shown = Robolectric.buildActivity(NewWordsBookActivity.class).setup();
        NewWordsBookActivity book = shown.get();
        ListView list = loaded(book.findViewById(R.id.mListView), 3);
        book.findViewById(R.id.new_words_edit).performClick();
        TestUtil.waitFor(() -> "取消".equals(Dict.text(book, R.id.new_words_edit)));
        Dict.row(list, R.id.tv_top, "X射线衍射").findViewById(R.id.checkbox).performClick();
        // The adapter is kept by identity so the wait can detect the new adapter that the reload
        // installs.
        Object before = list.getAdapter();
        shown.pause().resume();
        TestUtil.waitFor(() -> list.getAdapter() != before);
        // After the reload, the tick set before the pause is gone.
        assertFalse(((CheckBox) Dict.row(list, R.id.tv_top, "X射线衍射").findViewById(R.id.checkbox)).isChecked());
        tickAndDelete(list, R.id.checkbox, book.findViewById(R.id.delete_selected), "莫来石");
        loaded(list, 2);
        assertEquals("[high alumina brick, X射线衍射]", Dict.column(list, R.id.tv_top).toString());

        shown.pause().resume().pause().stop().destroy();
        // After destroy, the test waits 1.5 seconds so any load reply reaches the closed screen;
        // it passes if nothing throws.
        long later = System.currentTimeMillis() + 1500;
        TestUtil.waitFor(() -> System.currentTimeMillis() > later);
    }

    @Test
    public void anEntryThatCannotBeLoadedSaysSo() {
        // With the network off, loading the entry fails with a toast; the finally block turns the
        // network back on so later tests are unaffected.
        TestUtil.network(false);
        try {
            Robolectric.buildActivity(WordBookActivity.class, new Intent().putExtra("id", 4).putExtra("name", "高铝砖")).setup();
            TestUtil.waitFor(() -> "网络异常，请重试".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestUtil.network(true);
        }
    }

    @Test
    public void wordListEditsDeletesAndClears() {
        Dict.wordBookOf(7, 8, 11);
        WordListActivity words = Robolectric.buildActivity(WordListActivity.class).setup().get();
        ListView list = loaded(words.findViewById(R.id.listview), 3);
        // The date is shown with dots; its day 09 follows from 1 + 8 % 9, so this row is the one
        // collected as id 8.
        assertEquals("2026·06·09", Dict.text(Dict.row(list, R.id.tv_top, "fireclay brick"), R.id.date));
        words.findViewById(R.id.edit).performClick();
        assertEquals("取消", Dict.text(words, R.id.edit));
        tickAndDelete(list, R.id.checkbox, words.findViewById(R.id.delete_selected), "硅砖");
        loaded(list, 2);
        assertEquals("[fireclay brick, 碳化硅]", Dict.column(list, R.id.tv_top).toString());

        words.findViewById(R.id.clear_all).performClick();
        confirm();
        loaded(list, 0);
        assertEquals("编辑", Dict.text(words, R.id.edit));
    }

    @Test
    public void wordListComesBackToItsRows() {
        Dict.wordBookOf(7, 8, 11);
        ActivityController<WordListActivity> shown = Robolectric.buildActivity(WordListActivity.class).setup();
        ListView list = loaded(shown.get().findViewById(R.id.listview), 3);
        shown.pause().stop().restart();
        // A layout pass happens before the reload's reply, and the list must still end with all
        // three rows.
        list.layout(0, 0, 480, 4000); // a layout pass before the reply
        shown.resume();
        loaded(list, 3);
    }

    @Test
    public void olderWordBookOpensAnEntryToReportOrDelete() {
        Dict.wordBookOf(5, 10);
        WordsBookActivity book = Robolectric.buildActivity(WordsBookActivity.class).setup().get();
        ListView list = loaded(book.findViewById(R.id.mListView), 2);
        // This older book lists rows in the order the server returns them, with no grouping
        // checked.
        assertEquals("[镁碳砖, zirconia]", Dict.column(list, R.id.tv_top).toString());
        Dict.clickRow(list, Dict.rows(list).get(0));
        Intent open = shadowOf(book).getNextStartedActivity();
        assertEquals(WordsBookDetailsActivity.class.getName(), open.getComponent().getClassName());

        WordsBookDetailsActivity entry = Robolectric.buildActivity(WordsBookDetailsActivity.class, open).setup().get();
        TestUtil.waitFor(() -> !Dict.text(entry, R.id.tv_translate_detail1).isEmpty());
        assertEquals("镁碳砖", Dict.text(entry, R.id.tv_translate_detail1));
        assertEquals("magnesia carbon brick", Dict.text(entry, R.id.tv_translate_detail2));
        // The source line is built from three views, which together read as the prefix followed by
        // the source name.
        assertEquals("来源于：refractories window", Dict.text(entry, R.id.laiyuan0) + Dict.text(entry, R.id.laiyuan) + Dict.text(entry, R.id.laiyuan2));
        // On this screen, ll_add_to_wordlist opens correction with the entry's id 5.
        entry.findViewById(R.id.ll_add_to_wordlist).performClick();
        Intent correct = shadowOf(entry).getNextStartedActivity();
        assertEquals(JiucuoActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals(5, correct.getIntExtra("id", 0));

        entry.findViewById(R.id.edit).performClick();
        TestUtil.waitFor(entry::isFinishing);
        // The edit button here removes the entry and closes the screen.
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());

        book.findViewById(R.id.edit).performClick();
        // The list is awaited at two rows again before ticking, since the book is reloaded on
        // returning.
        tickAndDelete(loaded(list, 2), R.id.checkbox, book.findViewById(R.id.delete_selected), "zirconia");
        book.findViewById(R.id.clear_all).performClick();
        confirm();
        loaded(list, 0);
        // After clearing, the server's list comes back with an empty data array.
        assertTrue(Dict.post("WordBookList").contains("\"data\":[]"));
    }
}
