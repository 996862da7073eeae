/*
 * Robolectric tests for FanyidingdanActivity's ViewPager of orders by state: four lists, plist1 to
 * plist4, with pages titled from 待确认 to 已翻译. They also cover what each row's buttons open:
 * payment, translation details, the image viewer and a call dialog. Lists load asynchronously, and
 * a row exists as a view only once it is laid out. The helpers therefore find the ListView inside
 * each pull-to-refresh list, unwrap its header adapter, and wait for both the data item and its
 * child view. Order ids are read through getId by reflection, so one helper serves every state's
 * bean type. Each test logs in the seeded user. Cancelling and paying change server data that
 * later lists in the same run see.
 */
package com.soldedor.fm086.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.soldedor.fm086.FanyidingdanActivity;
import com.soldedor.fm086.FanyixiangqingActivity;
import com.soldedor.fm086.ImageShower;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.ZhifufangshiActivity;
import com.soldedor.fm086.beans.Daifukuan;
import com.soldedor.fm086.beans.Daiqueren;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** FanyidingdanActivity: the orders by state, and what each state's row offers. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Before
    public void setUp() {
        TestUtil.loginSeededUser();
    }

    static FanyidingdanActivity orders() {
        // An empty Intent is enough; the screen takes no extras.
        return Robolectric.buildActivity(FanyidingdanActivity.class, new Intent()).setup().get();
    }

    static ListView list(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    static BaseAdapter items(ListView list) {
        // The cast expects a header wrapper with a BaseAdapter inside it. A list without headers
        // would throw ClassCastException here.
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The i-th order row, once loaded and drawn. */
    static View row(ListView list, int i) {
        // ListView keeps child views only for visible rows, so the child index is the data index
        // plus the header count, minus the first visible position. For example, with one header
        // and position 0 visible, row 1 is child 2. A row scrolled out of view would give null.
        TestUtil.waitFor(() -> items(list).getCount() > i && list.getChildCount() > list.getHeaderViewsCount() + i);
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The ids of the orders a list holds, once it answered. */
    static List<String> ids(ListView list) {
        // The call is only there to wait for the first answer. For a list that stays empty it
        // waits in vain.
        row(list, 0);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < items(list).getCount(); i++) {
            Object item = items(list).getItem(i);
            try {
                // Each state's bean is expected to have a getId that returns a String. A bean
                // without one fails the test as an AssertionError.
                ids.add((String) item.getClass().getMethod("getId").invoke(item));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return ids;
    }

    @Test
    public void listsOrdersByState() {
        FanyidingdanActivity activity = orders();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("待确认", pager.getAdapter().getPageTitle(0));
        assertEquals("已翻译", pager.getAdapter().getPageTitle(3));

        // Order 1010 must not appear among the first page's orders.
        assertFalse(ids(list(activity, R.id.plist1)).contains("1010"));
        View translating = row(list(activity, R.id.plist3), 0);
        // The first translating row shows its finish date as year-month-day and its price as ¥
        // with two decimals.
        assertEquals("2024-04-16", text(translating, R.id.txt_time_finish_neirong));
        assertEquals("¥500.00", text(translating, R.id.txt_jiage));

        ListView done = list(activity, R.id.plist4);
        // The done list holds two orders in a fixed order: 英译汉 first, then 汉译英. The first also
        // shows its word count in brackets.
        View first = row(done, 0);
        View second = row(done, 1);
        assertEquals("英译汉", text(first, R.id.txt_language_neirong));
        assertEquals("2024-03-08", text(first, R.id.txt_time_finish_neirong));
        assertEquals("(共1000字)", text(first, R.id.txt_zongzishu));
        assertEquals("汉译英", text(second, R.id.txt_language_neirong));
    }

    @Test
    public void comingBackReloadsTheLists() {
        // The controller is kept so the test can pause and resume the same screen.
        ActivityController<FanyidingdanActivity> controller = Robolectric.buildActivity(FanyidingdanActivity.class, new Intent()).setup();
        ListView translating = list(controller.get(), R.id.plist3);
        ListView done = list(controller.get(), R.id.plist4);
        row(translating, 0);
        row(done, 1);
        controller.pause().resume();
        // a touch after keys (entering touch mode) lays the rows out again before the reload answers
        translating.onTouchModeChanged(true);
        done.onTouchModeChanged(true);
        // After the reload, the rows must still show their own orders' data. The done list must
        // still hold exactly 2 items, so a reload replaces the rows instead of appending to them.
        assertEquals("¥500.00", text(row(translating, 0), R.id.txt_jiage));
        assertEquals("汉译英", text(row(done, 1), R.id.txt_language_neirong));
        assertEquals(2, items(done).getCount());
    }

    @Test
    public void tapAnImageShowsItFromTheServer() {
        FanyidingdanActivity activity = orders();
        // Tapping a done order's image starts ImageShower. Its url extra is the server path of
        // that order's first image file, 1009_0.png.
        row(list(activity, R.id.plist4), 0).findViewById(R.id.img_fanyi).performClick();
        Intent shower = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageShower.class.getName(), shower.getComponent().getClassName());
        assertTrue(shower.getStringExtra("url").endsWith("/Editor/UploadFiles/TranslationOrder/1009_0.png"));

        ImageView image = (ImageView) Robolectric.buildActivity(ImageShower.class, shower).setup().get().findViewById(R.id.img);
        // Glide fades from the placeholder to the served image
        TestUtil.waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
        // The transition's second layer must be the bitmap Glide loaded from the server.
        assertTrue(((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    @Test
    public void callTheService() {
        FanyidingdanActivity activity = orders();
        // The contact button on a translating row opens a dialog showing the service number.
        row(list(activity, R.id.plist3), 0).findViewById(R.id.img_lianxikefu).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-000-0860", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's effect is checked only after the main looper has run what the
        // click posted. Then an ACTION_CALL to that number must have been started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0860", call.getDataString());
    }

    @Test
    public void cancelAnOrderRemovesIt() {
        FanyidingdanActivity activity = orders();
        ListView list = list(activity, R.id.plist1);
        // The first order's id is taken before cancelling, so the waits below can watch for it to
        // disappear.
        String id = ids(list).get(0);
        row(list, 0).findViewById(R.id.img_quxiaodingdan).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // ids() reads the adapter again on each poll, so this ends once the reload after the
        // cancel drops the order.
        TestUtil.waitFor(() -> !ids(list).contains(id));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // the rows drawn again show their own order's direction and price
        for (int i = 0; i < items(list).getCount() && i < list.getChildCount() - list.getHeaderViewsCount() - 1; i++) {
            // A language of "2" must show 英译汉 at 200/千字, and anything else 汉译英 at 260/千字. Each
            // recycled row must be rebound to its own order. The loop covers only rows that have
            // child views.
            boolean english = ((Daiqueren) items(list).getItem(i)).getLanguage().equals("2");
            assertEquals(english ? "英译汉" : "汉译英", text(row(list, i), R.id.txt_language_neirong));
            assertEquals(english ? "200/千字" : "260/千字", text(row(list, i), R.id.txt_jiage));
        }

        // A fresh screen reloads from the server, so the cancel must last beyond this screen.
        assertFalse(ids(list(orders(), R.id.plist1)).contains(id));
    }

    @Test
    public void payStaysUnpaidUntilTheBillingSaysPaid() throws IOException {
        FanyidingdanActivity activity = orders();
        ListView list = list(activity, R.id.plist2);
        View first = row(list, 0);
        // The first row's bean supplies the id and cost that the payment Intent must carry.
        Daifukuan order = (Daifukuan) items(list).getItem(0);
        first.findViewById(R.id.img_fukuan).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhifufangshiActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.getId(), pay.getStringExtra("id"));
        assertEquals(order.getCost(), pay.getStringExtra("cost"));

        ZhifufangshiActivity payment = Robolectric.buildActivity(ZhifufangshiActivity.class, pay).setup().get();
        assertTrue(((TextView) payment.findViewById(R.id.zhifufangshi_cost)).getText().toString().contains(order.getCost()));
        // Paying inside the app only shows a message that the order is still 待付款. A freshly loaded
        // screen still lists it in plist2.
        payment.findViewById(R.id.zhifufangshi_pay).performClick();
        TextView message = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("仍为待付款"));
        assertTrue(ids(list(orders(), R.id.plist2)).contains(order.getId()));

        // only the billing (here the test's own call) marks it paid: it moves on to 待翻译
        HttpURLConnection paid = (HttpURLConnection) new URL("http://www.server.example/stub/pay?id=" + order.getId()).openConnection();
        // The stub must answer 200 before the lists reload. After that the order is in plist3 and
        // no longer in plist2.
        assertEquals(200, paid.getResponseCode());
        FanyidingdanActivity after = orders();
        assertTrue(ids(list(after, R.id.plist3)).contains(order.getId()));
        assertFalse(ids(list(after, R.id.plist2)).contains(order.getId()));
    }

    @Test
    public void translatedOrderShowsItsTranslation() {
        FanyidingdanActivity activity = orders();
        ListView list = list(activity, R.id.plist4);
        // The view-translation button on the second done row opens FanyixiangqingActivity for
        // order 1008. That screen loads HTML into its WebView with loadDataWithBaseURL, and the
        // test waits for that call before checking the text.
        row(list, 1).findViewById(R.id.img_chankanyiwen).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FanyixiangqingActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1008", details.getStringExtra("id"));
        WebView web = (WebView) Robolectric.buildActivity(FanyixiangqingActivity.class, details).setup().get().findViewById(R.id.yiwen);
        TestUtil.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("High-Alumina Brick"));

        // tapping the row itself opens the same page
        View first = row(list, 0);
        // performItemClick positions count header views, so the header count is the first data
        // row, order 1009.
        list.performItemClick(first, list.getHeaderViewsCount(), 0);
        assertEquals("1009", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void notLoggedInOrNotTranslatedShowsNothing() {
        // Order 1007 has no translation. The details screen only shows the connection-error toast
        // and never loads data into its WebView.
        FanyixiangqingActivity untranslated = Robolectric.buildActivity(FanyixiangqingActivity.class,
                new Intent().putExtra("id", "1007")).setup().get();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法连接服务器，请重试。。。", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf((WebView) untranslated.findViewById(R.id.yiwen)).getLastLoadDataWithBaseURL());

        // When logged out, the done list gets no items, and it sets and shows an empty view
        // instead.
        TestUtil.logout();
        ListView list = list(orders(), R.id.plist4);
        TestUtil.waitFor(() -> list.getEmptyView() != null);
        assertEquals(0, items(list).getCount());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
