/*
 * Shared Robolectric base for the portal tests. Its static helpers read and tap ListView rows
 * while allowing for the header and footer rows a pull list adds, and pullUp drives the pull
 * list's refresh listener directly. It also calls the server's favourites endpoints for the
 * logged-in user. Those calls read BaseApplication.userId and userRcode when they run, so a user
 * must be logged in first.
 */
package com.soldedor.fm086.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.InformationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.soldedor.fm086.InformationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.PostUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the portal tests share: reading lists, pulling up, and collecting through the server as the detail screens do. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    /**
     * Base address for every server call; paths such as /App/MaterialCollect are appended to it.
     */
    static final String HOST = "https://www.materials.example";

    /** Rows of a list's adapter (header and footer of a pull list excluded). */
    static int count(ListView list) {
        // A list with no adapter yet counts as empty. For example, a pull list with one header, no
        // footer and twenty rows has an adapter count of 21, which gives 20.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of view id in row position (0-based, after any header). */
    static String text(ListView list, int position, int id) {
        // The row is built fresh from the adapter rather than taken from the visible children, so
        // rows scrolled out of view can be read too.
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps row position (0-based) as a user would: the pull list counts its header row. */
    static void tap(ListView list, int position) {
        int p = position + list.getHeaderViewsCount();
        // p is passed as both position and id, so listeners get the header-adjusted index: row 21
        // with one header is clicked as 22.
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
    }

    /** Releases a pull from the end, as the gesture does: refreshing state, then the listener's onPullUpToRefresh. */
    @SuppressWarnings("unchecked")
    static void pullUp(PullToRefreshListView list) throws Exception {
        // Puts the list into its refreshing state (the boolean only controls scrolling to the
        // loading view), so isRefreshing stays true until the screen's code completes the refresh.
        list.setRefreshing(false);
        // The listener is read from a private field of PullToRefreshBase, so this works only for
        // screens that set an OnRefreshListener2; any other listener type fails the cast.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
    }

    /** Collects an item for the logged-in user, with the fields the detail screens post. */
    static String collect(int category, String id, String title, String subtitle) {
        Map<String, String> p = new HashMap<>();
        // Every value is posted as a string, and addTime is fixed so the posted item does not
        // depend on the clock.
        p.put("compid", "" + BaseApplication.userId);
        p.put("rcode", BaseApplication.userRcode);
        p.put("categoryVal", "" + category);
        p.put("articleID", id);
        p.put("articleTitle", title);
        p.put("subtitle", subtitle);
        p.put("addTime", "2018-07-01 10:00:00");
        return PostUtils.submitPostData(HOST + "/App/MaterialCollect", p, "utf-8");
    }

    /** Empties one favourites category of the logged-in user, so a test starts from what it collects itself. */
    static void clear(int category) {
        // The reply is ignored.
        InformationActivity.fetchText(HOST + "/App/MaterialClear?compid=" + BaseApplication.userId + "&rcode="
                + BaseApplication.userRcode + "&category=" + category);
    }

    /** The user's favourites of one category as the server lists them. */
    static JSONArray favorites(int category) {
        // pageSize 20000 with pageIndex 1 asks for the whole category in one page, and only the
        // reply's data array is returned.
        return JSON.parseObject(InformationActivity.fetchText(HOST + "/App/MaterialList?compid=" + BaseApplication.userId
                + "&rcode=" + BaseApplication.userRcode + "&category=" + category + "&pageSize=20000&pageIndex=1"))
                .getJSONArray("data");
    }

    static Intent next(Activity activity) {
        // Takes the next intent Robolectric recorded from startActivity, so each call consumes
        // one; it returns null when none was started, which CiTiaoTongJiTest relies on.
        return shadowOf(activity).getNextStartedActivity();
    }
}
