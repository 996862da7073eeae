/*
 * Checks, each on its own, the small rules the dictionary screens depend on. These are the ASCII
 * test that decides whether a query is English and the pinyin initial used to group Chinese words.
 * Two guards are also checked: a word-book action asks for login, and an empty word book refuses
 * edit mode. The last two tests borrow start and load helpers from DetailTest, WordBookTest and
 * Dict.
 */
package com.soldedor.fm086.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TranslateDetailActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WordsBookActivity;
import com.soldedor.fm086.fragment.NewWordsFragment;
import com.soldedor.fm086.utils.IsEnglishUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the dictionary screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aQueryIsEnglishWhenAllItsCharactersAreAscii() {
        assertTrue(IsEnglishUtil.isEnglish("castable"));
        // Digits, spaces and the percent sign are ASCII too, so a chemical formula counts as
        // English.
        assertTrue(IsEnglishUtil.isEnglish("Al2O3 99%"));
        assertFalse(IsEnglishUtil.isEnglish("刚玉"));
        // A single non-ASCII character is enough to make the query not English.
        assertFalse(IsEnglishUtil.isEnglish("X射线衍射"));
    }

    @Test
    public void chineseWordsGroupByThePinyinInitialOfTheirFirstCharacter() {
        assertEquals("N", NewWordsFragment.toPinyinInitial("耐"));
        assertEquals("G", NewWordsFragment.toPinyinInitial("刚"));
        assertEquals("Z", WordsBookActivity.getChineseInitial("棕"));
        // A Latin letter has no pinyin initial, so null is returned.
        assertNull(NewWordsFragment.toPinyinInitial("X"));
    }

    @Test
    public void wordBooksNeedLogin() {
        TestUtil.logout();
        TranslateDetailActivity detail = DetailTest.start(TranslateDetailActivity.class, new Intent().putExtra("id", 2));
        // Waiting for the loaded text makes the tap land on a filled screen.
        TestUtil.waitFor(() -> !Dict.text(detail, R.id.tv_translate_detail1).isEmpty());
        detail.findViewById(R.id.ll_add_to_wordlist).performClick();
        assertEquals(LoginActivity.class.getName(), Dict.startedClass(detail));
    }

    @Test
    public void anEmptyWordBookCannotBeEdited() {
        TestUtil.loginSeededUser();
        Dict.wordBookOf();
        WordsBookActivity book = Robolectric.buildActivity(WordsBookActivity.class).setup().get();
        ListView list = WordBookTest.loaded(book.findViewById(R.id.mListView), 0);
        // The empty view is only set once the load has finished, so edit is tapped after that.
        TestUtil.waitFor(() -> list.getEmptyView() != null);
        book.findViewById(R.id.edit).performClick();
        assertEquals("暂无收藏，无法编辑", ShadowToast.getTextOfLatestToast());
    }
}
