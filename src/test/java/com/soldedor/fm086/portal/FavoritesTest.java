/*
 * Exercises the favourites hub and its per-category list screen: rows built from server
 * favourites, opening a row's detail, edit mode with ticking, deleting and clearing, the empty
 * tip, and server answers that arrive after a screen has closed. Each test seeds its category
 * through PortalTestBase's clear and collect, then opens the list from a hub tile as a user would.
 * The hub is kept in a field so a test can check its badges afterwards. answerAfter stands in for
 * the AsyncTask executor, so a screen can be destroyed while its one request is still queued; that
 * request is then run against the closed screen.
 */
package com.soldedor.fm086.portal;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.FavoritesActivity;
import com.soldedor.fm086.NewFavoritesActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaiqiuzhiActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.fragment.F_JishuxinxiFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends PortalTestBase {

    /**
     * Set by open and by the late-answer test, and read afterwards to check a badge once a
     * category turns out empty.
     */
    private NewFavoritesActivity hub;

    @Before
    public void loggedIn() {
        TestUtil.loginSeededUser();
    }

    /** Opens a favourites category from the hub's tile, as the user does. */
    private FavoritesActivity open(int tile) {
        // A fresh hub for each call. The list screen is built from the intent the tile started, so
        // it shows the category that tile chose.
        hub = Robolectric.buildActivity(NewFavoritesActivity.class).setup().get();
        hub.findViewById(tile).performClick();
        Intent started = next(hub);
        assertEquals(FavoritesActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FavoritesActivity.class, started).setup().get();
    }

    /** Ticks a row's box; the row view is handed back, as the list would recycle it. */
    private static View tick(ListView list, int position) {
        // A null convertView makes getView build a new row each time, whatever the ListView has
        // laid out.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.imageView1).performClick();
        return row;
    }

    @Test
    public void jobSeekerFavouriteListsNameJobAndDateAndOpensTheResume() {
        clear(111);
        collect(111, "1", "刘明", "耐火材料工艺工程师");
        FavoritesActivity f = open(R.id.jishuxinxi);
        assertEquals("人才求职", ((TextView) f.findViewById(R.id.title)).getText().toString());
        ListView list = f.findViewById(R.id.listView1);
        TestUtil.waitFor(() -> count(list) == 1);
        assertEquals("刘明", text(list, 0, R.id.CompanyMame));
        assertEquals("耐火材料工艺工程师", text(list, 0, R.id.Position));
        // The third column, in the Education view, shows a date for this row.
        assertEquals("2018-07-01", text(list, 0, R.id.Education));

        // Tapping a row passes id, name and job on to RencaiqiuzhiActivity as the extras that
        // screen reads.
        tap(list, 0);
        Intent detail = next(f);
        assertEquals(RencaiqiuzhiActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));
        assertEquals("刘明", detail.getStringExtra("name"));
        assertEquals("耐火材料工艺工程师", detail.getStringExtra("JobName"));
    }

    @Test
    public void cooperationFavouriteShowsItsWayApartFromTheTitle() {
        clear(126);
        // The bracketed way and the title are stored as one string; the row shows them in two
        // separate views.
        collect(126, "4", "[技术转让] 镁碳砖抗氧化剂技术转让", null);
        ListView list = open(R.id.jishuhezuo).findViewById(R.id.listView1);
        TestUtil.waitFor(() -> count(list) == 1);
        assertEquals("[技术转让]", text(list, 0, R.id.biaoshi));
        assertEquals("镁碳砖抗氧化剂技术转让", text(list, 0, R.id.title));
    }

    @Test
    public void editModeDeletesTheTickedRows() {
        clear(110);
        collect(110, "1", "郑州耐火材料有限公司", "研发工程师");
        collect(110, "2", "鞍山耐火材料有限公司", "质检员");
        collect(110, "3", "巩义市耐材厂", "销售代表");
        FavoritesActivity f = open(R.id.rencaizhaopin);
        ListView list = f.findViewById(R.id.listView1);
        TestUtil.waitFor(() -> count(list) == 3);
        Button editButton = f.findViewById(R.id.edit);

        // Edit mode relabels the button 取消, shows the bottom bar and reveals each row's tick box.
        editButton.performClick();
        TestUtil.waitFor(() -> editButton.getText().toString().equals("取消"));
        assertEquals(View.VISIBLE, f.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageView1).getVisibility());
        f.findViewById(R.id.shanchu).performClick();
        assertEquals("请选中要删除的内容...", ShadowToast.getTextOfLatestToast());

        // The view returned for row 0 is kept so it can be handed back later as a convertView.
        View recycled = tick(list, 0);
        tick(list, 2);
        f.findViewById(R.id.shanchu).performClick();
        TestUtil.waitFor(() -> count(list) == 1);
        assertEquals("鞍山耐火材料有限公司", text(list, 0, R.id.CompanyMame));
        // Passing the ticked row's old view back in must not carry its tick onto the row that
        // remains, so ticks follow items, not views.
        assertEquals(false, ((CheckBox) list.getAdapter().getView(0, recycled, list).findViewById(R.id.imageView1)).isChecked());
        // Rows 0 and 2 are gone, leaving the middle entry both on screen and on the server.
        assertEquals(1, favorites(110).size());

        editButton.performClick();
        TestUtil.waitFor(() -> editButton.getText().toString().equals("编辑"));
        assertEquals(View.GONE, f.findViewById(R.id.bottomLayout).getVisibility());
    }

    @Test
    public void clearEmptiesTheCategoryAfterConfirming() {
        clear(6);
        collect(6, "26", "刚玉的晶型与性能", null);
        collect(6, "27", "莫来石的形成与作用", null);
        FavoritesActivity f = open(R.id.zhuanyezhishi);
        ListView list = f.findViewById(R.id.listView1);
        TestUtil.waitFor(() -> count(list) == 2);
        Button editButton = f.findViewById(R.id.edit);
        editButton.performClick();
        TestUtil.waitFor(() -> editButton.getText().toString().equals("取消"));

        // Clearing asks first. Only the positive button empties the category, after which the tip
        // shows and the button returns to 编辑.
        f.findViewById(R.id.qingkong).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(() -> f.findViewById(R.id.tishizanwu).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list));
        assertEquals("编辑", editButton.getText().toString());
        assertEquals(0, favorites(6).size());
    }

    @Test
    public void anEmptyCategoryShowsTheTipHidesItsBadgeAndCannotBeEdited() {
        clear(12);
        FavoritesActivity f = open(R.id.jishubiaozhun);
        TestUtil.waitFor(() -> f.findViewById(R.id.tishizanwu).getVisibility() == View.VISIBLE);
        assertEquals("技术标准", ((TextView) f.findViewById(R.id.tishiText)).getText().toString());
        // An empty category also hides that tile's badge on the hub, which is why the hub field
        // was kept.
        TestUtil.waitFor(() -> hub.findViewById(R.id.r_jsbz).getVisibility() == View.GONE);

        f.findViewById(R.id.edit).performClick();
        // Edit mode is refused while the list is empty.
        TestUtil.waitFor(() -> "暂无收藏，无法编辑...".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs close with the screen's requests held back, then lets the one request it made be answered. */
    private static void answerAfter(Runnable close) {
        List<Runnable> requests = new ArrayList<>();
        // Every AsyncTask started while close runs is queued in requests instead of executed. The
        // executor is restored before any queued task runs.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        close.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Exactly one request must have been made, so the test fails if closing sent none or
        // several.
        assertEquals(1, requests.size());
        requests.get(0).run();
        TestUtil.waitFor(() -> true);
    }

    @Test
    public void techInfoRowsShowTheirOwnTicksAndALateEmptyListIsDropped() {
        clear(5);
        collect(5, "31", "高铝砖的烧成制度", null);
        collect(5, "32", "硅砖的晶型转变", null);
        // currentType is static and is set before the screen is built, because this screen is
        // built without an intent from the hub.
        FavoritesActivity.currentType = 0;
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity f = screen.get();
        // executePendingTransactions attaches the fragment right away, so its list view exists for
        // findViewById.
        f.getSupportFragmentManager().beginTransaction().add(R.id.changefragment, new F_JishuxinxiFragment()).commit();
        f.getSupportFragmentManager().executePendingTransactions();
        ListView list = f.findViewById(R.id.listView1);
        TestUtil.waitFor(() -> count(list) == 2);
        // The techInfoAction broadcast puts the screen into edit mode, which shows up as the
        // bottom bar.
        f.sendBroadcast(new Intent(FavoritesActivity.techInfoAction));
        TestUtil.waitFor(() -> f.findViewById(R.id.bottomLayout).getVisibility() == View.VISIBLE);

        View recycled = tick(list, 0);
        // The same recycled view, ticked as row 0, shows row 1 unticked and row 0 ticked again, so
        // each tick follows its row's data.
        assertEquals(false, ((CheckBox) list.getAdapter().getView(1, recycled, list).findViewById(R.id.imageView1)).isChecked());
        assertEquals(true, ((CheckBox) list.getAdapter().getView(0, recycled, list).findViewById(R.id.imageView1)).isChecked());

        // Emptying the server first makes the request sent while closing come back with an empty
        // list after the screen is gone.
        clear(5);
        // Pause and resume make the screen request its list again; it is then stopped and
        // destroyed before that one request is answered.
        answerAfter(() -> screen.pause().resume().pause().stop().destroy());
    }

    /** Closes each category's screen before its list request is answered, and a deletion's screen before the server refuses it. */
    @Test
    public void answersArrivingAfterTheScreenIsClosedAreDropped() {
        // tiles and categories pair by index: the tile at position i opens the list whose
        // favourites are stored under categories[i].
        int[] tiles = {R.id.jishuxinxi, R.id.jishubiaozhun, R.id.jishuhezuo, R.id.rencaizhaopin, R.id.zhuanyezhishi, R.id.zhuanlichaxun};
        int[] categories = {111, 12, 126, 110, 6, 102};
        hub = Robolectric.buildActivity(NewFavoritesActivity.class).setup().get();
        for (int i = 0; i < tiles.length; i++) {
            clear(categories[i]);
            hub.findViewById(tiles[i]).performClick();
            Intent started = next(hub);
            // Each list screen is built and then closed before its one list request runs.
            answerAfter(() -> Robolectric.buildActivity(FavoritesActivity.class, started).setup().pause().stop().destroy());
        }

        collect(126, "4", "[技术转让] 镁碳砖抗氧化剂技术转让", null);
        hub.findViewById(R.id.jishuhezuo).performClick();
        // A final round covers deletion: one favourite is ticked, the server copy is removed, and
        // the screen closes before the delete is answered.
        ActivityController<FavoritesActivity> screen = Robolectric.buildActivity(FavoritesActivity.class, next(hub)).setup();
        ListView list = screen.get().findViewById(R.id.listView1);
        TestUtil.waitFor(() -> count(list) == 1);
        screen.get().findViewById(R.id.edit).performClick();
        TestUtil.waitFor(() -> screen.get().findViewById(R.id.bottomLayout).getVisibility() == View.VISIBLE);
        tick(list, 0);
        // With the favourite already gone on the server, the deletion that follows is refused.
        clear(126);
        answerAfter(() -> {
            screen.get().findViewById(R.id.shanchu).performClick();
            screen.pause().stop().destroy();
        });
    }
}
