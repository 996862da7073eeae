/*
 * Robolectric tests of the help-request history, run as the seeded user whose requests the server
 * already holds. Lists are read per tab through tabList, and rows are found by the text they show.
 * Taps are checked by the Intents that nextStarted takes off the queue in order. The second test
 * only varies the starting extras and checks which page the pager opens on.
 */
package com.soldedor.fm086.wordhelp;

import static com.soldedor.fm086.wordhelp.WordHelpTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.soldedor.fm086.HuifuqiuzhuActivity;
import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WordHelpListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordHelpListActivityTest {

    private static ViewPager open(FragmentActivity activity) {
        TestUtil.waitFor(() -> activity.findViewById(R.id.pager) != null);
        return activity.findViewById(R.id.pager);
    }

    @Test
    public void listsOwnRequestsByReplyState() {
        TestUtil.loginSeededUser();
        WordHelpListActivity activity = Robolectric.buildActivity(WordHelpListActivity.class).setup().get();
        ViewPager pager = open(activity);
        assertEquals("求助历史", text(activity.getWindow().getDecorView(), R.id.title));
        assertEquals(1, pager.getCurrentItem()); // something was replied: 已回复
        AdapterView<?> unanswered = tabList(activity, 0, R.id.lv_WordHelpList);
        AdapterView<?> answered = tabList(activity, 1, R.id.lv_WordHelpList);
        // Rows are awaited before the title checks, so those checks compare against filled lists
        // rather than two empty ones.
        waitForRow(unanswered, R.id.word, "硅线石");
        waitForRow(answered, R.id.content, "莫来石质浇注料");
        // A title is the tab label plus its list's row count in parentheses, so three unanswered
        // rows would read 未回复(3).
        assertEquals("未回复(" + unanswered.getCount() + ")", pager.getAdapter().getPageTitle(0));
        assertEquals("已回复(" + answered.getCount() + ")", pager.getAdapter().getPageTitle(1));
        assertEquals("2024-03-08 16:40", text(row(unanswered, find(unanswered, R.id.word, "硅线石")), R.id.tv_addTime));

        int at = find(answered, R.id.content, "莫来石质浇注料");
        assertEquals("(2)", text(row(answered, at), R.id.txtnum));
        assertEquals("审核通过", text(row(answered, at), R.id.state));
        assertEquals("未审核", text(row(answered, find(answered, R.id.content, "锆刚玉砖")), R.id.state));
        clickRow(answered, at);
        Intent replies = nextStarted(activity);
        assertEquals(QiuzhuHuifuListActivity.class.getName(), replies.getComponent().getClassName());
        // getIntExtra falls back to 0, so an Intent lacking id or type fails here rather than
        // matching by chance.
        assertEquals(1, replies.getIntExtra("id", 0));
        assertEquals(2, replies.getIntExtra("type", 0));
        assertEquals("莫来石质浇注料", replies.getStringExtra("content"));

        // The row tap's Intent was already taken by the call above, so this call sees only the one
        // the bottom bar started.
        activity.findViewById(R.id.txtbottom).performClick();
        assertEquals(HuifuqiuzhuActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void openingTabFollowsTheStarter() {
        TestUtil.loginSeededUser();
        Intent base = new Intent(RuntimeEnvironment.getApplication(), WordHelpListActivity.class);
        // new Intent(base) copies base, so extras put for one case never reach another; the second
        // value is the page the pager should open on.
        Object[][] cases = {
                {new Intent(base).putExtra("success", true), 0},
                {new Intent(base).putExtra("istext", true).putExtra("text", 3), 0},
                {new Intent(base).putExtra("istext", true).putExtra("text", 2).putExtra("success", true), 1},
        };
        for (Object[] c : cases) {
            WordHelpListActivity activity = Robolectric.buildActivity(WordHelpListActivity.class, (Intent) c[0]).setup().get();
            // c[1] is a boxed Integer and the current item is boxed as well, so assertEquals
            // compares the two with equals.
            assertEquals(c[1], open(activity).getCurrentItem());
        }
    }

    /** The list of the tab at position (FragmentPagerAdapter tags its fragments so). */
    static AdapterView<?> tabList(FragmentActivity activity, int position, int id) {
        String tag = "android:switcher:" + R.id.pager + ":" + position;
        // The view is awaited too, since a fragment can be found by tag before its view exists;
        // only pages the pager has already created ever appear, which is why WoyihuifuActivityTest
        // moves to a page before asking for it.
        TestUtil.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }
}
