/*
 * Robolectric tests of CiTiaoTongJiActivity for a logged-in user: its paged tabs of entries, what
 * each row shows, and which screen a tap opens. They use the VocabScreens helpers to start
 * screens, find rows by their word and read views. They also check that leaving while the tabs
 * still load does no harm and that the back button works before loading ends.
 */
package com.soldedor.fm086.vocab;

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
import android.widget.ListView;

import com.soldedor.fm086.CiTiaoTongJiActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TranslateDetailActivity;
import com.soldedor.fm086.TranslateDetailActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CiTiaoTongJiTest {

    /**
     * A plain intent with no extras, so everything the screen shows comes from the logged-in user.
     */
    private static CiTiaoTongJiActivity open() {
        return start(CiTiaoTongJiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CiTiaoTongJiActivity.class));
    }

    @Test
    public void entriesByAuditStateWithTheirTaps() {
        TestUtil.loginSeededUser();
        CiTiaoTongJiActivity a = open();
        assertEquals(0, VocabScreens.pager(a).getCurrentItem());
        assertTrue(text(a, R.id.title).equals("词条统计"));

        // list(a, page, id) reads the list on the given pager page; page 0 rows carry a tp label
        // and an add time.
        ListView approved = list(a, 0, R.id.listView2);
        assertEquals("扩充", text(row(approved, "莫来石"), R.id.tp));
        assertEquals("2024-03-01", text(row(approved, "莫来石"), R.id.tv_addTime));
        assertEquals("纠错", text(row(approved, "高铝砖"), R.id.tp));
        // An entry on page 0 opens TranslateDetailActivity with an int id and isEnglish false; the
        // default of true in getBooleanExtra makes a missing extra fail.
        Intent detail = tap(a, approved, "莫来石");
        assertEquals(TranslateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9001, detail.getIntExtra("id", 0));
        assertFalse(detail.getBooleanExtra("isEnglish", true));

        // An entry on page 1 opens TranslateDetailActivity2, which must show the reason and date
        // passed with it.
        Intent reason = tap(a, list(a, 1, R.id.listView2), "硅石砖");
        TranslateDetailActivity2 audit = start(TranslateDetailActivity2.class, reason);
        assertEquals("原释义“硅砖”为通用译名，不予修改", text(audit, R.id.yuanyin));
        assertEquals("2024-02-26", text(audit, R.id.date));

        // An entry on page 2 starts nothing, so tap returns null.
        assertNull(tap(a, list(a, 2, R.id.listView2), "低水泥浇注料"));
    }

    @Test
    public void leavingWhileTheListsLoadThenComingBack() {
        TestUtil.loginSeededUser();
        // The screen is driven away while its tab requests are in flight, and a freshly opened
        // screen must still fill page 0.
        VocabScreens.leaveWhileTabsLoad(CiTiaoTongJiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CiTiaoTongJiActivity.class));
        // the left tabs heard their answers quietly; back on the screen, its lists show
        assertEquals("扩充", text(row(list(open(), 0, R.id.listView2), "莫来石"), R.id.tp));
    }

    @Test
    public void placeholderBackWorksWhileLoading() {
        TestUtil.loginSeededUser();
        CiTiaoTongJiActivity a = open();
        // Back is clicked right after start, before the lists arrive, and must still finish the
        // screen.
        a.findViewById(R.id.back_button).performClick();
        assertTrue(a.isFinishing());
    }
}
