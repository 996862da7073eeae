/*
 * Robolectric tests of the dictionary tab (TranslateActivity), the search screen (SearchActivity)
 * and the result list shown by TranslateFragment2. Each test starts logged out; tests that need a
 * user log in themselves. Taps on banners, words, suggestions and history are checked by the
 * intent they start, most often WordDetailActivity with a name and id. Search history is checked
 * both in its list and in the "history" shared preferences. The last test closes screens while
 * requests are still in flight and then pushes further requests through, so that the late replies
 * reach the closed screens.
 */
package com.soldedor.fm086.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.ExpandVocabularyActivity;
import com.soldedor.fm086.JiucuoActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.SearchActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TranslateActivity;
import com.soldedor.fm086.WordDetailActivity;
import com.soldedor.fm086.WordHelpListActivity;
import com.soldedor.fm086.fragment.TranslateFragment2;
import com.soldedor.fm086.widgets.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The dictionary tab, the search screen and the result list they fall back to. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Logging out by default means every test that needs a user logs in explicitly.
        TestUtil.logout();
    }

    static Intent waitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // consumes it and a second call would return null.
        TestUtil.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A detail open is fully checked here: target class, the word as name and its dictionary id.
     */
    static void assertDetailOf(Intent intent, String name, int id) {
        assertEquals(WordDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("name"));
        assertEquals(id, intent.getIntExtra("id", 0));
    }

    @Test
    public void bannerTapOpensItsPageAndSearchBarOpensSearch() {
        TranslateActivity tab = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        ViewGroup banner = tab.findViewById(R.id.imgbgab);
        // The banner is filled from a reply, so the test waits for its first child.
        TestUtil.waitFor(() -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.fm086.com/", page.getDataString());

        // The search bar on the tab is only an entry point; tapping it starts SearchActivity.
        tab.findViewById(R.id.et_search).performClick();
        assertEquals(SearchActivity.class.getName(), Dict.startedClass(tab));
    }

    @Test
    public void homeWordsOpenTheirDetail() {
        TranslateActivity tab = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        FlowLayout newWords = tab.findViewById(R.id.hotsearch2);
        TestUtil.waitFor(() -> newWords.getChildCount() > 0);
        // The pushed word opens its detail once its data has loaded, hence the wait for the start.
        tab.findViewById(R.id.tv_push_word).performClick();
        assertEquals(WordDetailActivity.class.getName(), waitStarted(tab).getComponent().getClassName());

        // a newest word with Latin letters is found too
        for (int i = 0; i < newWords.getChildCount(); i++) {
            // contentEquals compares against the CharSequence directly, since a TextView's text
            // need not be a String.
            if ("X射线衍射".contentEquals(((TextView) newWords.getChildAt(i)).getText())) {
                newWords.getChildAt(i).performClick();
            }
        }
        // A word mixing Latin letters and Chinese still reaches the detail with id 41.
        assertDetailOf(waitStarted(tab), "X射线衍射", 41);
    }

    @Test
    public void typingSuggestsByPrefixAndATapLooksItUp() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.searchEdit.requestFocus();
        // Focusing the empty field shows the history panel.
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_history).getVisibility());
        search.searchEdit.setText("magnesia");
        ListView suggestions = search.findViewById(R.id.lv_tishi);
        // Suggestions appear only after a reply for the typed prefix, so the test waits for the
        // list to become visible.
        TestUtil.waitFor(() -> suggestions.getVisibility() == View.VISIBLE);
        assertEquals("[magnesia carbon brick, magnesia brick, magnesia-chrome brick, fused magnesia, alumina-magnesia-carbon brick]", Dict.column(suggestions, R.id.text1).toString());

        Dict.clickRow(suggestions, Dict.rows(suggestions).get(1));
        // Row 1 is magnesia brick, so the detail opens with that name and id 9.
        assertDetailOf(waitStarted(search), "magnesia brick", 9);
    }

    @Test
    public void submitByKeyboardOrButtonKeepsAHistoryToSearchAgainOrClear() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.searchEdit.setText("mullite");
        // The keyboard's search action submits the query just as the translate button does.
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertDetailOf(waitStarted(search), "mullite", 3);
        search.searchEdit.setText("刚玉");
        search.findViewById(R.id.fanyi).performClick();
        assertDetailOf(waitStarted(search), "刚玉", 2);

        ListView history = search.findViewById(R.id.lv_history);
        // History lists newest first: 刚玉 was searched after mullite.
        assertEquals("[刚玉, mullite]", Dict.column(history, R.id.text1).toString());
        Dict.clickRow(history, Dict.row(history, R.id.text1, "mullite"));
        assertDetailOf(waitStarted(search), "mullite", 3);
        // Searching from history moves that word back to the front.
        assertEquals("[mullite, 刚玉]", Dict.column(history, R.id.text1).toString());
        search.searchEdit.setText("");
        // An empty query and a whitespace-only query are both dropped, so the stored history keeps
        // only two entries.
        search.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        search.searchEdit.setText("  ");
        search.findViewById(R.id.fanyi).performClick();
        // The preference holds the history comma-joined, newest first.
        assertEquals("mullite,刚玉", search.getSharedPreferences("history", 0).getString("history", null));

        // ll_clear only empties the text field; the history stays.
        search.findViewById(R.id.ll_clear).performClick();
        assertEquals("", search.searchEdit.getText().toString());
        search.findViewById(R.id.txthistory).performClick();
        assertEquals(0, history.getAdapter().getCount());
        // txthistory empties both the list and the stored value, leaving an empty string rather
        // than removing the key.
        assertEquals("", search.getSharedPreferences("history", 0).getString("history", null));
        search.findViewById(R.id.ll_translate).performClick();
        // Translating with an empty field shows a prompt and starts nothing.
        assertEquals("请输入要翻译的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noHitOffersHelpAndVocabularyExpansion() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.searchEdit.setText("耐火纤维毯");
        search.findViewById(R.id.ll_translate).performClick();
        // With no hit, a fragment is put into the container, and it shows the no-result view once
        // its reply arrives.
        TestUtil.waitFor(() -> search.getFragmentManager().findFragmentById(R.id.fragment_container) != null);
        View empty = search.findViewById(R.id.translate_noresultview);
        TestUtil.waitFor(() -> empty.getVisibility() == View.VISIBLE);

        search.findViewById(R.id.to_word_expand).performClick();
        Intent expand = shadowOf(search).getNextStartedActivity();
        assertEquals(ExpandVocabularyActivity.class.getName(), expand.getComponent().getClassName());
        // Vocabulary expansion receives the unmatched word and the flag "translate".
        assertEquals("耐火纤维毯", expand.getStringExtra("word"));
        assertEquals("translate", expand.getStringExtra("flag"));

        search.findViewById(R.id.to_word_help).performClick();
        // Asking for help while logged out leads to the login screen.
        assertEquals(LoginActivity.class.getName(), Dict.startedClass(search));
        TestUtil.loginSeededUser();
        search.findViewById(R.id.to_word_help).performClick();
        Intent help = waitStarted(search);
        assertEquals(WordHelpListActivity.class.getName(), help.getComponent().getClassName());
        // After logging in, the same tap opens the help list with success set to true.
        assertTrue(help.getBooleanExtra("success", false));
    }

    /** Shows the result list of a word in the host's container, as the host does when a lookup finds no exact hit. */
    static ListView resultsIn(Activity host, String word) {
        // The fragment is committed asynchronously, so its list view has to be waited for before
        // it can be looked up.
        host.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new TranslateFragment2(word)).commit();
        TestUtil.waitFor(() -> host.findViewById(R.id.translate_resultlist) != null);
        ListView list = host.findViewById(R.id.translate_resultlist);
        // Rows come from a reply; the list is returned only once it holds at least one.
        TestUtil.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void resultListExpandsATapCopiesAddsToWordBookAndCorrects() {
        TestUtil.loginSeededUser();
        Dict.wordBookOf();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView list = resultsIn(search, "刚玉");
        assertEquals("[刚玉, 刚玉砖, 白刚玉, 棕刚玉, 电熔刚玉]", Dict.column(list, R.id.item_textview).toString());
        View white = Dict.row(list, R.id.item_textview, "白刚玉");
        // Rows start collapsed, with their extra section hidden.
        assertEquals(View.GONE, white.findViewById(R.id.linearlayout).getVisibility());
        Dict.clickRow(list, white);
        // The row is looked up again after the click, through a fresh layout, to read its changed
        // state.
        white = Dict.row(list, R.id.item_textview, "白刚玉");
        assertEquals(View.VISIBLE, white.findViewById(R.id.linearlayout).getVisibility());
        // Only the tapped row expands; the first row stays collapsed.
        assertEquals(View.GONE, Dict.rows(list).get(0).findViewById(R.id.linearlayout).getVisibility());

        // A long press on the English text opens a dialog whose textView entry copies that text.
        white.findViewById(R.id.item_textview2).performLongClick();
        AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
        copy.findViewById(R.id.textView).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("white fused alumina", clip.getPrimaryClip().getItemAt(0).getText().toString());

        white.findViewById(R.id.tianjiadaodanciben).performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the add succeeds, the row's add button changes its background color, checked here
        // on a freshly laid-out row.
        TestUtil.waitFor(() -> ((ColorDrawable) Dict.row(list, R.id.item_textview, "白刚玉")
                .findViewById(R.id.tianjiadaodanciben).getBackground()).getColor() == 0xFFACACAC);
        assertTrue(Dict.post("WordBookList").contains("白刚玉"));

        Dict.row(list, R.id.item_textview, "白刚玉").findViewById(R.id.jiucuo).performClick();
        Intent correct = shadowOf(search).getNextStartedActivity();
        assertEquals(JiucuoActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals("白刚玉", correct.getStringExtra("Chinese"));
        assertEquals("white fused alumina", correct.getStringExtra("English"));
        // The correction screen receives both texts of the row and its id, 32.
        assertEquals(32, correct.getIntExtra("id", 0));
    }

    @Test
    public void resultListWorksInTheDictionaryTabToo() {
        // The tab runs logged out here, so the add and correction taps below must both lead to
        // login.
        TranslateActivity tab = Robolectric.buildActivity(TranslateActivity.class).setup().get();
        ListView list = resultsIn(tab, "castable");
        assertEquals("[castable, low cement castable, self-flowing castable]", Dict.column(list, R.id.item_textview).toString());
        // item_textview2 holds the translation of the word shown in item_textview.
        assertEquals("浇注料", Dict.text(Dict.rows(list).get(0), R.id.item_textview2));
        Dict.rows(list).get(0).findViewById(R.id.tianjiadaodanciben).performClick();
        assertEquals(LoginActivity.class.getName(), Dict.startedClass(tab));
        Dict.rows(list).get(0).findViewById(R.id.jiucuo).performClick();
        assertEquals(LoginActivity.class.getName(), Dict.startedClass(tab));

        // Replacing the fragment with an unmatched word shows the no-result view inside the tab as
        // well.
        tab.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new TranslateFragment2("kiln furniture")).commit();
        TestUtil.waitFor(() -> tab.findViewById(R.id.translate_noresultview) != null
                && tab.findViewById(R.id.translate_noresultview).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.to_word_expand).performClick();
        Intent expand = shadowOf(tab).getNextStartedActivity();
        assertNotNull(expand);
        assertEquals("kiln furniture", expand.getStringExtra("word"));
    }

    /** Two requests through the stand-in server, which answers one at a time: by then the app's earlier request has its reply. */
    static void afterEarlierReplies() {
        Dict.post("DIndex");
        Dict.post("DIndex");
    }

    @Test
    public void leavingBeforeAReplyComesIsSafe() {
        TestUtil.loginSeededUser();
        Dict.wordBookOf();
        ActivityController<SearchActivity> stopped = Robolectric.buildActivity(SearchActivity.class).setup();
        stopped.get().searchEdit.setText("耐火纤维毯");
        stopped.get().findViewById(R.id.ll_translate).performClick();
        // The state is saved and the activity stopped before the reply, so the fragment arrives
        // after onSaveInstanceState; the wait checks that it still gets attached.
        stopped.pause().saveInstanceState(new Bundle()).stop();
        TestUtil.waitFor(() -> stopped.get().getFragmentManager().findFragmentById(R.id.fragment_container) != null);

        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class).setup();
        ListView list = resultsIn(left.get(), "刚玉");
        Dict.rows(list).get(0).findViewById(R.id.tianjiadaodanciben).performClick();
        // This activity is destroyed while the add request is still pending.
        left.pause().stop().destroy();
        // The test passes if the late replies to the destroyed screens cause no exception.
        afterEarlierReplies();

        ActivityController<TranslateActivity> tab = Robolectric.buildActivity(TranslateActivity.class).setup();
        TextView word = tab.get().findViewById(R.id.tv_push_word);
        TestUtil.waitFor(() -> word.getText().length() > 0);
        // The tap on the pushed word sends a request, and the tab is then destroyed before it is
        // answered.
        word.performClick();
        tab.pause().stop().destroy();
        afterEarlierReplies();
    }
}
