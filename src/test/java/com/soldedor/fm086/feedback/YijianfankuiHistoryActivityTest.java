/*
 * Checks the feedback history screen for the seeded user: a pager whose two tabs list replied and
 * unreplied voices, titles carrying their counts, a replied row opening the detail with the
 * service reply, an unreplied row opening nothing, and a tap on a voice playing it. The activity
 * and its pager adapter are set up before each test, and list() waits for a tab's fragment to show
 * its loaded list.
 */
package com.soldedor.fm086.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.YijianfankuiDetalActivity;
import com.soldedor.fm086.YijianfankuiHistoryActivity;
import com.soldedor.fm086.beans.Yijianfankui;
import com.soldedor.fm086.utils.MMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Feedback history: replied and unreplied voices, playing one, the reply of a replied one. */
@RunWith(RobolectricTestRunner.class)
public class YijianfankuiHistoryActivityTest {

    private YijianfankuiHistoryActivity activity;
    /**
     * The pager's adapter, kept so tests can reach each tab's fragment and title.
     */
    private FragmentPagerAdapter tabs;

    @Before
    public void open() {
        TestUtil.loginSeededUser();
        activity = Robolectric.buildActivity(YijianfankuiHistoryActivity.class).setup().get();
        // The pager is only looked up once it can be found, so the cast below never meets a null
        // view.
        TestUtil.waitFor(() -> activity.findViewById(R.id.pager) != null);
        tabs = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
    }

    private ListView list(int tab) {
        Fragment fragment = tabs.getItem(tab);
        // A fragment has no view until it is attached, and its list has no adapter until the data
        // arrives; both must hold before the ListView is returned.
        TestUtil.waitFor(() -> fragment.getView() != null
                && ((ListView) fragment.getView().findViewById(R.id.yijianlist)).getAdapter() != null);
        return (ListView) fragment.getView().findViewById(R.id.yijianlist);
    }

    @Test
    public void tabsCountTheListsAndARepliedRowShowsItsReply() {
        // Tab 0 holds the replied voices and tab 1 the unreplied ones.
        ListView replied = list(0);
        ListView unreplied = list(1);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("已回复(1)", tabs.getPageTitle(0));
        // The unreplied title is built from that tab's own count, so the check holds for any
        // number of rows.
        assertEquals("未回复(" + unreplied.getAdapter().getCount() + ")", tabs.getPageTitle(1));
        assertEquals("2024-05-09 14:02:11", ((TextView) replied.getAdapter().getView(0, null, replied)
                .findViewById(R.id.time)).getText());

        // The row view, position 0 and id 0 are passed so the list's item click listener runs as
        // if the first row was tapped.
        replied.performItemClick(replied.getAdapter().getView(0, null, replied), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YijianfankuiDetalActivity.class.getName(), next.getComponent().getClassName());

        // The detail screen is built from the Intent the click started, so it gets whatever extras
        // the history put on it.
        YijianfankuiDetalActivity detail = Robolectric.buildActivity(YijianfankuiDetalActivity.class, next).setup().get();
        ListView replies = detail.findViewById(R.id.listView1);
        TestUtil.waitFor(() -> replies.getAdapter() != null);
        // The reply row is expected to show content, time and hotline, each with its label prefix.
        android.view.View row = replies.getAdapter().getView(0, null, replies);
        assertEquals("回复内容：您反馈的莫来石、刚玉的发音问题已修正，请更新词库后查看。",
                ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertEquals("回复时间：2024-05-10", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals("客服电话：0371-67890000", ((TextView) row.findViewById(R.id.mob)).getText().toString());
    }

    @Test
    public void tappingAVoicePlaysIt() {
        ListView unreplied = list(1);
        Yijianfankui first = (Yijianfankui) unreplied.getAdapter().getItem(0);
        // Registers a 3000 ms duration for the first unreplied voice so ShadowMediaPlayer can
        // prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first.getAudioPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        // The click goes to the yu_bg view inside a freshly bound row, where the play handler is
        // set.
        unreplied.getAdapter().getView(0, null, unreplied).findViewById(R.id.yu_bg).performClick();

        TestUtil.waitFor(() -> MMediaPlayer.getInstace().isPlaying());
    }

    @Test
    public void anUnrepliedRowOpensNothing() {
        ListView unreplied = list(1);

        unreplied.performItemClick(unreplied.getAdapter().getView(0, null, unreplied), 0, 0);

        // A null next Intent means the unreplied row's click started no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
