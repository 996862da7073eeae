/*
 * Checks the portal's detail screens against records the server already holds: the loaded fields,
 * the login and paid-member hint, collecting and uncollecting, share points, and the hotline call.
 * Screens are built from key/value extras. The detail loads asynchronously, so each test waits on
 * a loaded field before acting. Favourite state is read from and reset on the server through
 * PortalTestBase's favorites and clear, keyed by the same category numbers. Tests that collect
 * clear their category first, so they do not depend on test order or earlier runs.
 */
package com.soldedor.fm086.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.soldedor.fm086.JishubiaozhunActivity;
import com.soldedor.fm086.JishuhezuoActivity;
import com.soldedor.fm086.JishuxinxiActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RencaiqiuzhiActivity;
import com.soldedor.fm086.RencaizhaopinActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.ZhuanlichaxunActivity;
import com.soldedor.fm086.ZhuanyezhishiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends PortalTestBase {

    /**
     * Extras alternate key and value, so start(X, "id", "2") puts id=2. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> screen, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Returns the controller rather than the activity, so a test can pause and resume the same
        // screen later.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void articleShowsTitleDateAndViewsAndTheHotlineCalls() {
        TestUtil.logout();
        JishubiaozhunActivity a = start(JishubiaozhunActivity.class, "id", "2").get();
        TestUtil.waitFor(() -> text(a, R.id.title).equals("GB/T 2988-2012 高铝砖"));
        assertEquals("发布时间：2017-02-02", text(a, R.id.time));
        assertTrue(text(a, R.id.see).startsWith("浏览量："));
        assertEquals("收藏", text(a, R.id.is));
        // A logged-out user still gets this article, so the hint stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.HintLayout).getVisibility());

        a.findViewById(R.id.boda).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the call dialog starts an intent with the CALL action. Idling the looper runs
        // the click's handling before the intent is read.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.intent.action.CALL", next(a).getAction());
    }

    @Test
    public void deniedArticleShowsTheHintAndOpensOnceLoggedIn() {
        TestUtil.logout();
        ActivityController<ZhuanyezhishiActivity> c = start(ZhuanyezhishiActivity.class, "id", "28");
        ZhuanyezhishiActivity a = c.get();
        // While logged out, this article is withheld: the hint offers login, and the second hint
        // layout stays hidden.
        TestUtil.waitFor(() -> a.findViewById(R.id.HintLayout).getVisibility() == View.VISIBLE);
        assertEquals("登录", text(a, R.id.Hint));
        assertEquals(View.GONE, a.findViewById(R.id.HintLayout2).getVisibility());
        a.findViewById(R.id.Hint).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

        TestUtil.loginSeededUser();
        // Pausing then resuming makes the same screen load again after login. Without rebuilding
        // it, the screen now shows the title and hides the hint.
        c.pause().resume();
        TestUtil.waitFor(() -> text(a, R.id.title).equals("镁碳砖的氧化机理"));
        assertEquals(View.GONE, a.findViewById(R.id.HintLayout).getVisibility());

        // a paid article asks a free member to upgrade
        JishuxinxiActivity paid = start(JishuxinxiActivity.class, "id", "25").get();
        TestUtil.waitFor(() -> paid.findViewById(R.id.HintLayout).getVisibility() == View.VISIBLE);
        assertEquals("升级付费会员", text(paid, R.id.Hint));
        // The paid case also shows the second hint layout, which stays hidden in the login case
        // above.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.HintLayout2).getVisibility());
    }

    @Test
    public void collectNeedsLoginThenCollectsAndUncollects() {
        TestUtil.logout();
        JishuhezuoActivity out = start(JishuhezuoActivity.class, "id", "2").get();
        TestUtil.waitFor(() -> text(out, R.id.title).equals("钢包用无碳浇注料合作开发"));
        // The login check comes before any request, so the toast is already there without waiting.
        out.findViewById(R.id.shoucang).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        TestUtil.loginSeededUser();
        // Emptying the category first guarantees the screen starts as 收藏, whatever earlier runs
        // collected.
        clear(126);
        JishuhezuoActivity a = start(JishuhezuoActivity.class, "id", "2").get();
        // Waiting for the author field makes sure the detail has loaded before collect is tapped.
        TestUtil.waitFor(() -> text(a, R.id.user).equals("张经理"));
        assertEquals("收藏", text(a, R.id.is));
        a.findViewById(R.id.shoucang).performClick();
        TestUtil.waitFor(() -> text(a, R.id.is).equals("已收藏"));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The stored title is the bracketed way followed by the title. FavoritesTest's cooperation
        // test reads this same form back into two views.
        assertEquals("[合作开发] 钢包用无碳浇注料合作开发", favorites(126).getJSONObject(0).getString("articleTitle"));

        // A second tap on the same control uncollects. Both the label and the server copy go back
        // to empty.
        a.findViewById(R.id.shoucang).performClick();
        TestUtil.waitFor(() -> text(a, R.id.is).equals("收藏"));
        assertEquals("取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(0, favorites(126).size());
    }

    @Test
    public void jobSeekerCollectStoresNameAndJobAndShowsTheState() {
        TestUtil.loginSeededUser();
        clear(111);
        // This screen takes its name and job from extras. Collecting stores the name as
        // articleTitle and the job as subtitle.
        RencaiqiuzhiActivity a = start(RencaiqiuzhiActivity.class, "id", "3", "JobName", "窑炉砌筑技术员", "name", "周强").get();
        a.findViewById(R.id.shoucang).performClick();
        TestUtil.waitFor(() -> favorites(111).size() == 1);
        assertEquals("周强", favorites(111).getJSONObject(0).getString("articleTitle"));
        assertEquals("窑炉砌筑技术员", favorites(111).getJSONObject(0).getString("subtitle"));

        // A new screen for the same record reads the collected state from the server and starts as
        // 已收藏.
        RencaiqiuzhiActivity again = start(RencaiqiuzhiActivity.class, "id", "3", "JobName", "窑炉砌筑技术员", "name", "周强").get();
        TestUtil.waitFor(() -> text(again, R.id.is).equals("已收藏"));
    }

    @Test
    public void shareReportsPointsOnceAnItemIsShared() {
        TestUtil.loginSeededUser();
        RencaizhaopinActivity a = start(RencaizhaopinActivity.class, "id", "3", "articleTitle", "巩义市耐材厂", "subtitle", "销售代表").get();
        a.findViewById(R.id.fenxiang).performClick();
        // The first share of an item earns 2 points. Sharing it again still succeeds but adds
        // none, and each outcome is reported by toast.
        TestUtil.waitFor(() -> "分享成功，获得2积分".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.fenxiang).performClick();
        TestUtil.waitFor(() -> "分享成功，该信息已分享过，不再加积分".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void patentShowsItsRecordAndIsCollectedAsAPatent() {
        TestUtil.loginSeededUser();
        clear(102);
        // The articleTitle extra becomes the favourite's title, and the id extra becomes its
        // articleID.
        ZhuanlichaxunActivity a = start(ZhuanlichaxunActivity.class, "id", "3", "articleTitle", "一种刚玉尖晶石浇注料").get();
        TestUtil.waitFor(() -> text(a, R.id.applyman).equals("鞍山耐火材料有限公司"));
        assertEquals("以板状刚玉和镁铝尖晶石为骨料，用于钢包工作衬。", text(a, R.id.tabloid));
        a.findViewById(R.id.shoucang).performClick();
        TestUtil.waitFor(() -> text(a, R.id.is).equals("已收藏"));
        assertEquals("一种刚玉尖晶石浇注料", favorites(102).getJSONObject(0).getString("articleTitle"));
        assertEquals("3", favorites(102).getJSONObject(0).getString("articleID"));
    }

    @Test
    public void shareAndCollectTappedBeforeTheDetailLoadsDoNotCrash() {
        TestUtil.loginSeededUser();
        // Pairs of screen class and record id, read two entries at a time.
        Object[] screens = {JishubiaozhunActivity.class, "2", JishuhezuoActivity.class, "2", ZhuanyezhishiActivity.class, "28",
                JishuxinxiActivity.class, "23"};
        for (int i = 0; i < screens.length; i += 2) {
            @SuppressWarnings("unchecked")
            Activity a = start((Class<Activity>) screens[i], "id", (String) screens[i + 1]).get(); // taps before it hears from the server
            a.findViewById(R.id.fenxiang).performClick();
            // Resetting toasts after the share tap leaves only the toast from the collect tap to
            // check.
            ShadowToast.reset();
            // JishuxinxiActivity's collect control uses a different view id from the other
            // screens.
            a.findViewById(a instanceof JishuxinxiActivity ? R.id.collect : R.id.shoucang).performClick();
            // With no detail loaded yet there is nothing to collect, so every screen answers with
            // the same refusal toast.
            assertEquals("无法收藏", ShadowToast.getTextOfLatestToast());
        }
    }
}
