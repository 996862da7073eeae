/*
 * Opens the dictionary detail screens with hand-built intents and checks what they show and do.
 * For WordDetailActivity that means its list of entry, source, examples and related words;
 * speaking, copying and sharing; and adding to the word book or reporting an error, both of which
 * need a login. It also checks the three TranslateDetailActivity variants. Lists are read only
 * after their adapter is set, and later answers are awaited with TestUtil.waitFor on a toast or a
 * filled field. The Dict helpers find rows and their texts and report the started activity and
 * sent posts.
 */
package com.soldedor.fm086.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.JiucuoActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TranslateDetailActivity;
import com.soldedor.fm086.TranslateDetailActivity2;
import com.soldedor.fm086.TranslateDetailActivity3;
import com.soldedor.fm086.WordDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A word's detail page and the other entry detail screens. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Starting logged out is what makes the word-book and report buttons lead to LoginActivity
     * first.
     */
    @Before
    public void setUp() {
        TestUtil.logout();
    }

    /**
     * setClass sets the component on the caller's intent, so callers supply only extras, and setup
     * brings the activity up to resumed and visible.
     */
    static <T extends Activity> T start(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The detail rows as "text" or "text|text" (a related word: English|Chinese), once the last request has answered. */
    static List<String> lines(ListView list) {
        List<String> lines = new ArrayList<>();
        for (View row : Dict.rows(list)) {
            // Dict.text gives null for a view the row lacks, which picks the row kind. If
            // txtenglish is present the row reads "corundum brick|刚玉砖". Otherwise txtchinese or
            // tv_chinese is used alone, and a source row joins laiyuan0, laiyuan and laiyuan2 into
            // one line such as "来源于：refractories window".
            String related = Dict.text(row, R.id.txtenglish);
            String text = related != null ? related + "|" + Dict.text(row, R.id.txtchinese)
                    : Dict.text(row, R.id.txtchinese) != null ? Dict.text(row, R.id.txtchinese)
                    : Dict.text(row, R.id.tv_chinese) != null ? Dict.text(row, R.id.tv_chinese)
                    : Dict.text(row, R.id.laiyuan0) + Dict.text(row, R.id.laiyuan) + Dict.text(row, R.id.laiyuan2);
            lines.add(text);
        }
        return lines;
    }

    /**
     * The list is filled by a request, so rows must not be read before this returns; it waits only
     * for the first adapter to be set.
     */
    static ListView detailOf(Activity screen) {
        ListView list = screen.findViewById(R.id.lv_detail);
        TestUtil.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void wordDetailShowsTheEntryAndRelatedWordsReloadIt() {
        WordDetailActivity detail = start(WordDetailActivity.class, new Intent().putExtra("name", "刚玉").putExtra("id", 2));
        // The expected order is headword, translation, source line, then numbered examples with CR
        // LF between sentence and translation, and finally the related words as English|Chinese.
        assertEquals("[刚玉, corundum, 来源于：refractories window, "
                + "1.Corundum has a very high melting point.\r\n刚玉的熔点很高。, "
                + "2.Corundum is used as an aggregate in castables.\r\n刚玉用作浇注料的骨料。, "
                + "corundum brick|刚玉砖, white fused alumina|白刚玉, brown fused alumina|棕刚玉, fused corundum|电熔刚玉]", lines(detailOf(detail)).toString());

        ListView list = detail.findViewById(R.id.lv_detail);
        // Clicking a related word replaces the adapter once its request answers, so the old
        // adapter is kept to tell the reload apart from the list still showing.
        Object before = list.getAdapter();
        Dict.row(list, R.id.txtchinese, "棕刚玉").performClick();
        assertEquals("[棕刚玉]", lines(list).toString()); // laid out while it reloads
        TestUtil.waitFor(() -> list.getAdapter() != before);
        assertEquals("[棕刚玉, brown fused alumina, 来源于：refractories window]", lines(list).toString());
        // The search box takes the clicked word.
        assertEquals("棕刚玉", detail.et_search.getText().toString());
    }

    @Test
    public void wordDetailSpeaksCopiesAndShares() {
        WordDetailActivity detail = start(WordDetailActivity.class, new Intent().putExtra("name", "castable").putExtra("id", 6));
        List<View> rows = Dict.rows(detailOf(detail));
        assertEquals("castable", Dict.text(rows.get(0), R.id.txtchinese));
        rows.get(0).findViewById(R.id.imgbtnyuyin).performClick();
        // The speak button reports completion with a toast, which is awaited rather than read at
        // once.
        TestUtil.waitFor(() -> "播放完成".equals(ShadowToast.getTextOfLatestToast()));

        // A long press on the second row opens a dialog whose textView item copies that row's text
        // to the clipboard.
        rows.get(1).findViewById(R.id.txtchinese).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("浇注料", clip.getPrimaryClip().getItemAt(0).getText().toString());

        View share = rows.get(0).findViewById(R.id.imgbtnshared);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // Sharing must leave the detail screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void wordDetailAddsToWordBookAfterLoginAndReportsErrors() {
        WordDetailActivity detail = start(WordDetailActivity.class, new Intent().putExtra("name", "spinel").putExtra("id", 14));
        // The source row carries the word-book and report buttons; while logged out, each opens
        // LoginActivity instead.
        View source = Dict.row(detailOf(detail), R.id.laiyuan, "refractories window");
        source.findViewById(R.id.tianjiadaodanciben).performClick();
        assertEquals(LoginActivity.class.getName(), Dict.startedClass(detail));
        source.findViewById(R.id.jiucuo).performClick();
        assertEquals(LoginActivity.class.getName(), Dict.startedClass(detail));

        TestUtil.loginSeededUser();
        Dict.wordBookOf();
        source.findViewById(R.id.tianjiadaodanciben).performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row is looked up again after the add so its label is read from the current list. A
        // second press is then refused with a toast.
        View added = Dict.row(detail.findViewById(R.id.lv_detail), R.id.laiyuan, "refractories window");
        assertEquals("已添加", Dict.text(added, R.id.txtadd));
        added.findViewById(R.id.tianjiadaodanciben).performClick();
        assertEquals("您已收藏过该词", ShadowToast.getTextOfLatestToast());
        // The word-book request must carry dictId 14, the id passed in the intent.
        assertTrue(Dict.post("WordBookList").contains("\"dictId\":14"));

        added.findViewById(R.id.jiucuo).performClick();
        // Once logged in, the report button opens JiucuoActivity with the English and Chinese
        // text, the id and isEnglish, which is true here because the headword is English.
        Intent correct = shadowOf(detail).getNextStartedActivity();
        assertEquals(JiucuoActivity.class.getName(), correct.getComponent().getClassName());
        assertEquals("spinel", correct.getStringExtra("English"));
        assertEquals("尖晶石", correct.getStringExtra("Chinese"));
        assertEquals(14, correct.getIntExtra("id", 0));
        assertTrue(correct.getBooleanExtra("isEnglish", false));
    }

    @Test
    public void translateDetailShowsTheEntryWithItsContributorAndAddsIt() {
        TestUtil.loginSeededUser();
        Dict.wordBookOf();
        TranslateDetailActivity detail = start(TranslateDetailActivity.class,
                new Intent().putExtra("id", 35).putExtra("isEnglish", true).putExtra("tit", "纠错历史"));
        // Fields fill once the entry request answers; the tit extra becomes the title.
        TestUtil.waitFor(() -> !Dict.text(detail, R.id.tv_translate_detail1).isEmpty());
        assertEquals("纠错历史", Dict.text(detail, R.id.title));
        assertEquals("magnesia-chrome brick", Dict.text(detail, R.id.tv_translate_detail1));
        assertEquals("镁铬砖", Dict.text(detail, R.id.tv_translate_detail2));
        assertEquals("由王工提供", Dict.text(detail, R.id.laiyuan0) + Dict.text(detail, R.id.laiyuan) + Dict.text(detail, R.id.laiyuan2));
        // The contributor part is drawn in colour 0xFF3774F3, and a successful add turns the add
        // button's background to 0xFFACACAC.
        assertEquals(0xFF3774F3, ((TextView) detail.findViewById(R.id.laiyuan)).getCurrentTextColor());

        View add = detail.findViewById(R.id.ll_add_to_wordlist);
        add.performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0xFFACACAC, ((ColorDrawable) add.getBackground()).getColor());
    }

    @Test
    public void auditDetailShowsTheReasonGivenOrLoaded() {
        // When audittime and auditDetail come in the intent they are shown as given, except that
        // only the date part of the timestamp is kept.
        TranslateDetailActivity2 given = start(TranslateDetailActivity2.class, new Intent()
                .putExtra("tit", "纠错历史").putExtra("audittime", "2026-04-01T08:00:00").putExtra("auditDetail", "释义有误，已更正"));
        assertEquals("释义有误，已更正", Dict.text(given, R.id.yuanyin));
        assertEquals("2026-04-01", Dict.text(given, R.id.date));

        // Given only id, isEnglish and kuochongciku, the screen loads the reason instead. The
        // loaded timestamp is shown whole and the title is 历史.
        TranslateDetailActivity2 loaded = start(TranslateDetailActivity2.class,
                new Intent().putExtra("id", 35).putExtra("isEnglish", true).putExtra("kuochongciku", true));
        TestUtil.waitFor(() -> !Dict.text(loaded, R.id.yuanyin).isEmpty());
        assertEquals("审核通过：释义准确", Dict.text(loaded, R.id.yuanyin));
        assertEquals("2026-03-02T10:20:00", Dict.text(loaded, R.id.date));
        assertEquals("历史", Dict.text(loaded, R.id.title));
    }

    @Test
    public void givenEntryShowsAndAddsToWordBook() {
        TestUtil.loginSeededUser();
        Dict.wordBookOf();
        // With isEnglish false, the chinese extra goes into the first field and the english extra
        // into the second.
        TranslateDetailActivity3 detail = start(TranslateDetailActivity3.class, new Intent()
                .putExtra("english", "bauxite").putExtra("chinese", "铝矾土").putExtra("isEnglish", false).putExtra("id", 13));
        assertEquals("铝矾土", Dict.text(detail, R.id.tv_translate_detail1));
        assertEquals("bauxite", Dict.text(detail, R.id.tv_translate_detail2));
        detail.findViewById(R.id.ll_add_to_wordlist).performClick();
        TestUtil.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The word-book request must carry the intent's id 13.
        assertTrue(Dict.post("WordBookList").contains("\"dictId\":13"));
    }
}
