/*
 * Robolectric tests of the information list screen that the hub's category tiles open. They cover
 * the first page of twenty rows, paging by pull-up, keyword search into a second fragment and
 * back, the detail intents a tapped row sends, and network failures. Every test starts logged out
 * and ends with the network back on. Screens are always reached by clicking a hub tile and
 * building InformationActivity from the intent that click recorded, so the extras the hub puts in
 * are the ones tested. Lists are found by fragment tag: the tag ending in 1 holds the category
 * list and the tag ending in 2 holds the search results.
 */
package com.soldedor.fm086.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldedor.fm086.InformationActivity;
import com.soldedor.fm086.JishubiaozhunActivity;
import com.soldedor.fm086.NewInformationActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaiqiuzhiActivity;
import com.soldedor.fm086.RencaizhaopinActivity;
import com.soldedor.fm086.TestUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Inherits the Robolectric runner and the list helpers count, text, tap, pullUp and next from
 * PortalTestBase.
 */
public class InformationTest extends PortalTestBase {

    /**
     * Runs before every test, so each one starts with no user whatever an earlier test logged in;
     * a test that needs a user logs in itself.
     */
    @Before
    public void loggedOut() {
        TestUtil.logout();
    }

    @After
    public void networkBack() {
        // Restores the network even when a test fails between turning it off and on again, because
        // a failed assertion skips the test's own TestUtil.network(true).
        TestUtil.network(true);
    }

    /** Opens a category from the hub's tile, as the user does. */
    private InformationActivity open(int tile) {
        return start(tile).get();
    }

    /**
     * Builds the hub, clicks the tile and checks that the click asked for InformationActivity
     * before building that activity from the recorded intent. The controller is returned so a
     * caller can drive the rest of the lifecycle, as the crash test does with pause, stop and
     * destroy.
     */
    private ActivityController<InformationActivity> start(int tile) {
        NewInformationActivity hub = Robolectric.buildActivity(NewInformationActivity.class).setup().get();
        hub.findViewById(tile).performClick();
        Intent started = next(hub);
        assertEquals(InformationActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(InformationActivity.class, started).setup();
    }

    /**
     * Types the keyword and clicks the search button; nothing is trimmed here, so blank input
     * reaches the screen exactly as typed.
     */
    private static void search(InformationActivity info, String keyword) {
        ((EditText) info.findViewById(R.id.editText1)).setText(keyword);
        info.findViewById(R.id.button1).performClick();
    }

    /** The list shown now: the search results once a search has been made, else the category list. */
    private static PullToRefreshListView shown(InformationActivity info, String tag) {
        // Throws a NullPointerException while no fragment with that tag exists, which is why the
        // waits below test findFragmentByTag for null first and rely on && short-circuiting.
        return info.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.listView);
    }

    /**
     * The category list loads twenty rows, a pull-up appends the next page, and tapping the last
     * row opens the detail screen with that row's id.
     */
    @Test
    public void standardsListShowsTwentyThenPagesOnPullUp() throws Exception {
        InformationActivity info = open(R.id.jishubiaozhun);
        assertEquals("技术标准", ((TextView) info.findViewById(R.id.title)).getText().toString());
        PullToRefreshListView pull = shown(info, "jsbz1");
        ListView list = pull.getRefreshableView();
        // Rows come from a background request, so the count is polled rather than read once.
        TestUtil.waitFor(() -> count(list) == 20);
        assertEquals("GB/T 2992.1-2011 耐火砖形状尺寸 第1部分：通用砖", text(list, 0, R.id.title));

        // The count going from 20 to 22 shows that the second page was appended rather than put in
        // place of the first; the spinner must also have stopped.
        pullUp(pull);
        TestUtil.waitFor(() -> count(list) == 22);
        assertFalse(pull.isRefreshing());

        // Row 21 counted from 0 is the twenty-second row, and its id is expected as the string
        // "22", not as an int extra.
        tap(list, 21);
        Intent detail = next(info);
        assertEquals(JishubiaozhunActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("22", detail.getStringExtra("id"));
    }

    @Test
    public void searchShowsResultsOrTheKeywordAndBackReturnsToTheList() {
        InformationActivity info = open(R.id.zhuanyezhishi);
        ListView plain = shown(info, "zyzs1").getRefreshableView();
        TestUtil.waitFor(() -> count(plain) == 4);

        // A keyword of two spaces is rejected with a toast, and no results fragment is ever added.
        search(info, "  ");
        assertEquals("请输入搜索内容...", ShadowToast.getTextOfLatestToast());
        assertNull(info.getSupportFragmentManager().findFragmentByTag("zyzs2"));

        // The results open in fragment zyzs2, while zyzs1 is only hidden, not removed, which is
        // what lets back restore it.
        search(info, "Al2O3 即刚玉"); // "Al2O3" alone is in two rows
        TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("zyzs2") != null
                && count(shown(info, "zyzs2").getRefreshableView()) == 1);
        ListView results = shown(info, "zyzs2").getRefreshableView();
        assertEquals("刚玉的晶型与性能", text(results, 0, R.id.title));
        assertTrue(info.getSupportFragmentManager().findFragmentByTag("zyzs1").isHidden());

        // A keyword with no match reuses the same zyzs2 fragment, shows the hint layout with the
        // keyword echoed, and empties the results; results still refers to that fragment's
        // ListView.
        search(info, "氧化锆");
        View searchView = info.getSupportFragmentManager().findFragmentByTag("zyzs2").getView();
        TestUtil.waitFor(() -> searchView.findViewById(R.id.tishiLayout).getVisibility() == View.VISIBLE);
        assertEquals("氧化锆", ((TextView) searchView.findViewById(R.id.tishiText)).getText().toString());
        assertEquals(0, count(results));

        // Back removes the results fragment and shows the category list again, which still holds
        // its four rows without a new load being awaited.
        info.onBackPressed();
        TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("zyzs2") == null);
        assertFalse(info.getSupportFragmentManager().findFragmentByTag("zyzs1").isHidden());
        assertEquals(4, count(plain));
    }

    /**
     * A new search after paging must restart at page one rather than append page three or keep the
     * old rows.
     */
    @Test
    public void aNewSearchAfterPagingStartsAtTheFirstPage() throws Exception {
        InformationActivity info = open(R.id.jishubiaozhun);
        search(info, "本标准");
        TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("jsbz2") != null
                && count(shown(info, "jsbz2").getRefreshableView()) == 20);
        PullToRefreshListView pull = shown(info, "jsbz2");
        pullUp(pull);
        TestUtil.waitFor(() -> count(pull.getRefreshableView()) == 22);

        search(info, "本标准规定");
        // The first wait confirms the new search has reached the list before the count of 20 and
        // the first title are checked.
        TestUtil.waitFor(() -> count(pull.getRefreshableView()) != 22);
        TestUtil.waitFor(() -> count(pull.getRefreshableView()) == 20);
        assertEquals("GB/T 2992.1-2011 耐火砖形状尺寸 第1部分：通用砖", text(pull.getRefreshableView(), 0, R.id.title));
    }

    @Test
    public void jobSeekerResultOpensTheResumeWithNameAndJob() {
        InformationActivity info = open(R.id.rencaiqiuzhi);
        // Waits for the category list's first load before searching.
        TestUtil.waitFor(() -> count(shown(info, "jsxx1").getRefreshableView()) == 4);
        search(info, "化验");
        TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("jsxx2") != null
                && count(shown(info, "jsxx2").getRefreshableView()) == 1);
        // The job-seeker row shows the job in the Position view, and the tap passes id, name and
        // JobName as string extras.
        ListView results = shown(info, "jsxx2").getRefreshableView();
        assertEquals("耐材化验员", text(results, 0, R.id.Position));

        tap(results, 0);
        Intent detail = next(info);
        assertEquals(RencaiqiuzhiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        assertEquals("陈静", detail.getStringExtra("name"));
        assertEquals("耐材化验员", detail.getStringExtra("JobName"));
    }

    @Test
    public void recruitmentResultOpensTheAdWithCompanyAndPosition() {
        InformationActivity info = open(R.id.rencaizhaopin);
        search(info, "质检");
        TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("rczp2") != null
                && count(shown(info, "rczp2").getRefreshableView()) == 1);
        tap(shown(info, "rczp2").getRefreshableView(), 0);
        Intent detail = next(info);
        assertEquals(RencaizhaopinActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("id"));
        // For recruitment results the intent carries the company in articleTitle and the position
        // in subtitle.
        assertEquals("鞍山耐火材料有限公司", detail.getStringExtra("articleTitle"));
        assertEquals("质检员", detail.getStringExtra("subtitle"));
    }

    @Test
    public void aFailedPullUpEndsRefreshingAndTheNextPullLoadsThatPage() throws Exception {
        PullToRefreshListView pull = shown(open(R.id.jishubiaozhun), "jsbz1");
        ListView list = pull.getRefreshableView();
        TestUtil.waitFor(() -> count(list) == 20);
        TestUtil.network(false);
        pullUp(pull);
        TestUtil.waitFor(() -> "请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pull.isRefreshing());

        TestUtil.network(true);
        pullUp(pull);
        TestUtil.waitFor(() -> count(list) == 22);
        assertEquals("GB/T 2999-2016 耐火材料 颗粒体积密度试验方法", text(list, 20, R.id.title));
    }

    @Test
    public void aListLeftWhileItsRequestsFailDoesNotCrash() throws Exception {
        // tiles and tags are parallel arrays, where index i pairs a tile with the tag of its
        // category-list fragment.
        int[] tiles = {R.id.rencaiqiuzhi, R.id.jishubiaozhun, R.id.jishuhezuo, R.id.rencaizhaopin, R.id.zhuanyezhishi, R.id.zhuanlichaxun};
        String[] tags = {"jsxx1", "jsbz1", "jshz1", "rczp1", "zyzs1", "zlcx1"};
        for (int i = 0; i < tiles.length; i++) {
            TestUtil.network(false);
            ActivityController<InformationActivity> c = start(tiles[i]);
            pullUp(shown(c.get(), tags[i]));
            // The screen is destroyed while its pull-up request is still failing offline.
            c.pause().stop().destroy();
            // Ten rounds of sleeping 50 ms and idling the main looper give about half a second for
            // posted failure callbacks to run; the test passes if none of them throws.
            for (int n = 0; n < 10; n++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle(); // the failures arrive after the screen is gone
            }
            TestUtil.network(true);
        }
    }

    /** The network failing: web requests wait for release, then find no way out (a proxy nobody listens on). */
    private static ProxySelector offline(CountDownLatch release, AtomicBoolean failed) {
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Schemes not starting with http get a direct connection; both http and https
                // start with http, so all web requests are held.
                if (!uri.getScheme().startsWith("http")) {
                    return Collections.singletonList(Proxy.NO_PROXY);
                }
                try {
                    // Blocks the requesting thread, not the test thread, until the test counts
                    // release down; an interrupt is rethrown unchecked because select cannot throw
                    // checked exceptions.
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // Port 1 on the local host is the proxy nobody listens on, so the connection
                // attempt fails.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Called when the proxy connection fails; the test polls this flag to know that
                // the failure has happened.
                failed.set(true);
            }
        };
    }

    @Test
    public void aFailedPullUpStopsTheSpinnerAndTheNextPullAsksForThatPageAgain() throws Exception {
        TestUtil.loginSeededUser();
        InformationActivity info = open(R.id.jishubiaozhun);
        search(info, "本标准");
        TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag("jsbz2") != null
                && count(shown(info, "jsbz2").getRefreshableView()) == 20);
        PullToRefreshListView pull = shown(info, "jsbz2");
        TestUtil.network(false);
        pullUp(pull);
        // The spinner stopping marks that the failure was handled, so the toast is checked after
        // this wait.
        TestUtil.waitFor(() -> !pull.isRefreshing());
        TestUtil.network(true);
        assertEquals("请稍后再试", ShadowToast.getTextOfLatestToast());
        pullUp(pull);
        TestUtil.waitFor(() -> count(pull.getRefreshableView()) == 22);
    }

    @Test
    public void aSearchThatFailsAfterTheUserWentBackIsDroppedQuietly() {
        int[] tiles = {R.id.jishubiaozhun, R.id.jishuhezuo, R.id.rencaizhaopin, R.id.zhuanyezhishi, R.id.zhuanlichaxun};
        String[] tags = {"jsbz", "jshz", "rczp", "zyzs", "zlcx"};
        for (int i = 0; i < tiles.length; i++) {
            InformationActivity info = open(tiles[i]);
            // Tags are built by suffix, for example jsbz1 for the list and jsbz2 for the search
            // results.
            String list = tags[i] + "1", results = tags[i] + "2";
            // The category list must finish loading before the blocking selector is installed, or
            // its own request would wait on the latch too.
            TestUtil.waitFor(() -> count(shown(info, list).getRefreshableView()) > 0);
            CountDownLatch release = new CountDownLatch(1);
            AtomicBoolean failed = new AtomicBoolean();
            // The default selector is saved and restored in finally, so later categories and tests
            // connect normally even if a wait fails.
            ProxySelector normal = ProxySelector.getDefault();
            ProxySelector.setDefault(offline(release, failed));
            try {
                search(info, "耐火");
                TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag(results) != null);
                // Back is pressed while the search request is blocked in select, so the results
                // fragment is gone before any answer exists.
                info.onBackPressed();
                TestUtil.waitFor(() -> info.getSupportFragmentManager().findFragmentByTag(results) == null);
                // Releasing the latch lets the blocked request go on to the dead proxy and fail.
                release.countDown();
                TestUtil.waitFor(failed::get);
                long end = System.currentTimeMillis() + 300; // the failure reaches the main thread
                TestUtil.waitFor(() -> System.currentTimeMillis() > end);
            } finally {
                ProxySelector.setDefault(normal);
            }
            // A finishing activity would mean the late failure closed the screen.
            assertFalse(info.isFinishing());
        }
    }
}
