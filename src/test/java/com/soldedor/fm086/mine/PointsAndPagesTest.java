/*
 * Robolectric tests for the points history list, the lottery pop-up and a few screens with no
 * caller, each starting from TestUtil's login or logout. Each history test builds
 * JiFenGuanLiDetialActivity with a "type" extra and waits for its asynchronous load. It then reads
 * the data rows through rows(), which skips the list's header wrapper. pull() calls the list's own
 * refresh listener by reflection, so paging and refreshing run without gestures. The list's Mode
 * then shows whether another page is still offered. Login state and shared preferences are
 * process-wide, so each test sets the state it needs before building a screen.
 */
package com.soldedor.fm086.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldedor.fm086.AboutUsActivity2;
import com.soldedor.fm086.ChoujiangActivity;
import com.soldedor.fm086.DataBankActivity;
import com.soldedor.fm086.GoChoujiangActivity;
import com.soldedor.fm086.ImageShower;
import com.soldedor.fm086.JiFenGuanLiDetialActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.beans.IntegralCount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

/** Points history, the lottery pop-up, and the screens nothing starts. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndPagesTest {

    /**
     * Once a ListView has header views, it wraps its adapter in a HeaderViewListAdapter.
     * Unwrapping returns only the data rows, so the counts below (8, 1, 0) never include headers.
     * Without a wrapper the raw adapter is returned as is.
     */
    private static ListAdapter rows(PullToRefreshListView list) {
        ListAdapter adapter = list.getRefreshableView().getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** What the list does when the user pulls it down (refresh) or up (next page). */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list, boolean down) throws Exception {
        // Reads the library's private listener field. If the field is renamed, getDeclaredField
        // throws NoSuchFieldException. The unchecked cast expects the screen to have registered
        // the two-way OnRefreshListener2; if none was set, the call below throws
        // NullPointerException.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (down) {
            listener.onPullDownToRefresh(list);
        } else {
            listener.onPullUpToRefresh(list);
        }
    }

    /**
     * Builds the history screen and runs it through create, start and resume. The tests pass "0"
     * for the list whose first page holds 8 rows, and "2" for a list with a single row of -100
     * points.
     */
    private static JiFenGuanLiDetialActivity history(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JiFenGuanLiDetialActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(JiFenGuanLiDetialActivity.class, intent).setup().get();
    }

    @Test
    public void pointsHistoryPagesAndRefreshes() throws Exception {
        TestUtil.loginSeededUser();
        JiFenGuanLiDetialActivity all = history("0");
        PullToRefreshListView list = all.findViewById(R.id.lv_jifen);
        // The first page arrives asynchronously, so the test polls for any row before checking
        // that the page is exactly 8 long.
        TestUtil.waitFor(() -> rows(list).getCount() > 0);
        assertEquals(8, rows(list).getCount());
        TextView time = rows(list).getView(0, null, list.getRefreshableView()).findViewById(R.id.tv_time);
        // Each row's time must be formatted with seconds, as four-digit year, month, day, hour,
        // minute and second.
        assertTrue(time.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // Pulling up asks for page 2. After it appends, Mode falls to PULL_FROM_START, so no
        // further page is offered. Pulling down then reloads page 1, the count returns to 8, and
        // Mode returns to BOTH.
        pull(list, false);
        TestUtil.waitFor(() -> rows(list).getCount() > 8);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
        pull(list, true);
        TestUtil.waitFor(() -> rows(list).getCount() == 8);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode()); // the next page can be had again

        PullToRefreshListView spent = history("2").findViewById(R.id.lv_jifen);
        TestUtil.waitFor(() -> rows(spent).getCount() > 0);
        assertEquals(1, rows(spent).getCount());
        TextView points = rows(spent).getView(0, null, spent.getRefreshableView()).findViewById(R.id.tv_fenshu);
        assertEquals("-100", points.getText().toString());
    }

    @Test
    public void failedLoadEndsTheSpinnerAndKeepsThePage() throws Exception {
        TestUtil.loginSeededUser();
        PullToRefreshListView list = history("0").findViewById(R.id.lv_jifen);
        // The test waits for the full first page before cutting the network, so the request that
        // fails is the page-2 request.
        TestUtil.waitFor(() -> rows(list).getCount() == 8);
        TestUtil.network(false);
        try {
            // Setting the spinner running first lets the test check that the failure path switches
            // it off.
            list.setRefreshing(false);
            pull(list, false);
            assertEquals("无法连接服务器，请重试...", MineTabTest.waitForToast());
        } finally {
            TestUtil.network(true);
        }
        assertFalse(list.isRefreshing());
        // The failed request must not have advanced the page counter, so this pull must still
        // append rows after the first 8.
        pull(list, false); // page 2, not page 3
        TestUtil.waitFor(() -> rows(list).getCount() > 8);
    }

    @Test
    public void pointsRepliesSerializeWithTheirRows() throws Exception {
        TestUtil.loginSeededUser();
        JiFenGuanLiDetialActivity all = history("0");
        // integralResult is private and holds the reply the screen parsed. It is read by
        // reflection once rows show that the reply arrived.
        Field result = JiFenGuanLiDetialActivity.class.getDeclaredField("integralResult");
        result.setAccessible(true);
        TestUtil.waitFor(() -> rows(all.findViewById(R.id.lv_jifen)).getCount() > 0);
        // Writing to an ObjectOutputStream throws NotSerializableException if the reply or any
        // object it holds is not Serializable. The test passes only if nothing throws. The second
        // object is an IntegralCount parsed with fastjson from a literal reply.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(result.get(all));
        out.writeObject(JSON.parseObject("{\"status\":\"success\",\"data\":[{\"Share\":\"20\",\"Total\":\"20\"}]}", IntegralCount.class));
    }

    @Test
    public void pointsHistoryNeedsALogin() {
        TestUtil.logout();
        PullToRefreshListView list = history("0").findViewById(R.id.lv_jifen);
        // When logged out, the screen must settle in PULL_FROM_START without loading a single row.
        TestUtil.waitFor(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void lotteryPopupOpensTheActivityOrTheLogin() {
        TestUtil.logout();
        ChoujiangActivity popup = Robolectric.buildActivity(ChoujiangActivity.class).setup().get();
        // When logged out, the open button starts LoginActivity and leaves the pop-up running.
        popup.findViewById(R.id.open).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertFalse(popup.isFinishing());

        // After a login, the same button on the same pop-up starts GoChoujiangActivity and
        // finishes the pop-up.
        TestUtil.loginSeededUser();
        popup.findViewById(R.id.open).performClick();
        assertEquals(GoChoujiangActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());

        Context app = RuntimeEnvironment.getApplication();
        // Clearing "nccdTJ" makes the flag start from its default of false before the two exits
        // are compared.
        app.getSharedPreferences("nccdTJ", Context.MODE_PRIVATE).edit().clear().commit();
        ChoujiangActivity closed = Robolectric.buildActivity(ChoujiangActivity.class).setup().get();
        // The close button finishes the pop-up and leaves the flag false. The Back key also
        // finishes it, but stores nccdTJ as true, so the two exits differ only in this flag.
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
        assertFalse(app.getSharedPreferences("nccdTJ", Context.MODE_PRIVATE).getBoolean("nccdTJ", false));
        ChoujiangActivity backed = Robolectric.buildActivity(ChoujiangActivity.class).setup().get();
        backed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
        assertTrue(app.getSharedPreferences("nccdTJ", Context.MODE_PRIVATE).getBoolean("nccdTJ", false));
    }

    @Test
    public void aboutPageImageViewerAndDataBankShowWhatTheyHave() {
        AboutUsActivity2 about = Robolectric.buildActivity(AboutUsActivity2.class).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.title)).getText().toString());
        // The about screen's WebView must have loaded the portal's about page.
        assertEquals("http://www.portal.example/upload/app/about.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());

        Intent show = new Intent(RuntimeEnvironment.getApplication(), ImageShower.class)
                .putExtra("url", "http://www.portal.example/Editor/UploadFiles/TranslationOrder/1.jpg");
        ImageShower shower = Robolectric.buildActivity(ImageShower.class, show).setup().get();
        // A single ACTION_DOWN anywhere on the image viewer finishes it.
        shower.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shower.isFinishing());

        // DataBankActivity only has to get through a full setup without throwing.
        Robolectric.buildActivity(DataBankActivity.class).setup();
    }
}
