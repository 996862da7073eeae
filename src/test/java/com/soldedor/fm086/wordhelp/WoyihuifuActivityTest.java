/*
 * Robolectric tests of the reply history, whose pager splits the seeded user's replies into
 * approved, rejected and unreviewed pages. The first test visits each page, finds a seeded reply
 * by its English, checks its explanation and state, and taps an approved reply to check the
 * Intent. The other tests check that a removed fragment is left detached and that the extra sent
 * after a new reply opens the unreviewed page.
 */
package com.soldedor.fm086.wordhelp;

import static com.soldedor.fm086.wordhelp.WordHelpTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WoyihuifuActivity;
import com.soldedor.fm086.fragment.WoyihuifuFragment1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WoyihuifuActivityTest {

    @Test
    public void ownRepliesByAuditState() {
        TestUtil.loginSeededUser();
        WoyihuifuActivity activity = Robolectric.buildActivity(WoyihuifuActivity.class).setup().get();
        TestUtil.waitFor(() -> activity.findViewById(R.id.pager) != null);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("回复历史", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals(0, pager.getCurrentItem()); // something was approved
        String[] titles = {"审核通过", "审核未通过", "未审核"};
        String[][] seeded = {{"magnesia-alumina spinel", "镁铝尖晶石"}, {"fused silica", "熔融硅石"}, {"tundish", "中间包"}};
        AdapterView<?>[] lists = new AdapterView<?>[3];
        for (int tab = 0; tab < 3; tab++) {
            // Moving the pager first makes it create the page, as a FragmentPagerAdapter builds
            // only the current page and its neighbours; tab 2 would not be found from tab 0.
            pager.setCurrentItem(tab);
            AdapterView<?> list = lists[tab] = WordHelpListActivityTest.tabList(activity, tab, R.id.listView2);
            waitForRow(list, R.id.content, seeded[tab][0]);
            // Each title carries its list's count, as in 审核通过(3) for three approved rows.
            assertEquals(titles[tab] + "(" + list.getCount() + ")", pager.getAdapter().getPageTitle(tab));
            int at = find(list, R.id.content, seeded[tab][0]);
            assertEquals(seeded[tab][1], text(row(list, at), R.id.jieshi));
            assertEquals(titles[tab], text(row(list, at), R.id.state));
        }

        pager.setCurrentItem(0);
        clickRow(lists[0], find(lists[0], R.id.content, "magnesia-alumina spinel"));
        Intent open = nextStarted(activity);
        assertEquals(QiuzhuHuifuListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("id", 0));
        // An approved reply opens the reply list with type 1, where a tap in the request history
        // sends type 2.
        assertEquals(1, open.getIntExtra("type", 0));
    }

    @Test
    public void aListThatAnswersAfterItsScreenClosedIsDropped() {
        TestUtil.loginSeededUser();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WoyihuifuFragment1 approved = new WoyihuifuFragment1();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, approved).commit();
        // Running the pending transactions makes the add, and the remove below, happen at once, so
        // the fragment is created and torn down before anything it started can answer.
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().remove(approved).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        long until = System.currentTimeMillis() + 1000;
        // One second of wall time lets any answer arrive after removal; the test fails if that
        // answer throws or the fragment is attached again.
        TestUtil.waitFor(() -> System.currentTimeMillis() > until);
        assertNull(approved.getActivity());
    }

    @Test
    public void aNewReplyOpensTheUnreviewedTab() {
        TestUtil.loginSeededUser();
        // huifusuccess is the extra the answer form sends when a reply has gone through.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WoyihuifuActivity.class).putExtra("huifusuccess", true);
        WoyihuifuActivity activity = Robolectric.buildActivity(WoyihuifuActivity.class, start).setup().get();
        TestUtil.waitFor(() -> activity.findViewById(R.id.pager) != null);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }
}
