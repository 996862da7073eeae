/*
 * Tests the Mine tab under Robolectric, starting every test logged out: the user's counts from the
 * server, entries that send a logged-out user to login, the information pages, web pages with
 * their URLs, sharing and rating points, the hotline dialog and the update check. The static
 * helpers click a view and read the Intent it started, or wait for a new dialog or toast; other
 * tests reuse clickStarts and open. Tests that change the installed version or the stored app
 * version put them back in a finally block.
 */
package com.soldedor.fm086.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldedor.fm086.AboutUsActivity;
import com.soldedor.fm086.BanbenJiluActivity;
import com.soldedor.fm086.BasicInformationActivity;
import com.soldedor.fm086.ChanPinJieShaoActivity;
import com.soldedor.fm086.ExpandVocabularyHistoryActivity;
import com.soldedor.fm086.FanyidingdanActivity;
import com.soldedor.fm086.FeedBackActivity;
import com.soldedor.fm086.GoChoujiangActivity;
import com.soldedor.fm086.HuifuqiuzhuActivity;
import com.soldedor.fm086.JiFenGuanLiActivity;
import com.soldedor.fm086.JiucuolishiActivity;
import com.soldedor.fm086.JuBaoActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.LoginsActivity;
import com.soldedor.fm086.MineActivity;
import com.soldedor.fm086.NewWordsBookActivity;
import com.soldedor.fm086.PingShenWeiYuanHuiActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WordHelpListActivity;
import com.soldedor.fm086.WoyihuifuActivity;
import com.soldedor.fm086.account.Accounts;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.base.StoragePaths;
import com.soldedor.fm086.utils.UpdateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab: its entries, sharing, the hotline, rating, the update check and the information pages. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /** Entries that need a login, with the screen each opens when logged in. */
    private static final Object[][] GATED = {
            {R.id.mine_zuixinhuodong, GoChoujiangActivity.class}, {R.id.mine_jifenchoujiang, JiFenGuanLiActivity.class},
            {R.id.mine_kuochongciku, ExpandVocabularyHistoryActivity.class}, {R.id.mine_shengcihuzhu, HuifuqiuzhuActivity.class},
            {R.id.WordsBook, NewWordsBookActivity.class}, {R.id.mine_fanyidingdan, FanyidingdanActivity.class},
            {R.id.mine_shengciqiuzhu, WordHelpListActivity.class}, {R.id.mine_huifuqiuzhu, WoyihuifuActivity.class},
            {R.id.mine_yijianfankui, FeedBackActivity.class}, {R.id.mine_jiucuolishi, JiucuolishiActivity.class}};

    @Before
    public void setUp() {
        // Logging out first means a test is logged out unless it logs in itself.
        TestUtil.logout();
    }

    private MineActivity mine() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    /** Clicks the view and returns the Intent it started. */
    static Intent clickStarts(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity removes the Intent it returns, so consecutive clicks in one test
        // each read only their own Intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    static String clickOpens(Activity activity, int id) {
        return clickStarts(activity, id).getComponent().getClassName();
    }

    /** Clicks the view and starts the screen it opened, which must be the given one. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        Intent next = clickStarts(from, id);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // The screen is built from the very Intent the click started, so it gets the same extras.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Waits for a dialog other than previous; passing null accepts the first one shown.
     */
    static AlertDialog waitForDialog(AlertDialog previous) {
        TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String waitForToast() {
        // The toast record is cleared before waiting, so this only works when the toast arrives
        // after the call, for example from work still running; a toast shown before the call would
        // be wiped and the wait would not end.
        ShadowToast.reset();
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void countsFollowTheUsersRowsOnTheServer() {
        // A freshly created user must show zero entries in both counts.
        Accounts.loginNewUser("123456");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView words = mine.findViewById(R.id.WordsBooknum);
        TestUtil.waitFor(() -> "0个".equals(words.getText().toString()));
        assertEquals("0个", ((TextView) mine.findViewById(R.id.mine_fanyidingdannum)).getText().toString());

        // Adds one word straight through the server for the current user, so a new Mine screen
        // built afterwards must read a count of one.
        Accounts.http("/App/WordBookCollect", "dictID=2&op=add&isEnglish=1&compid=" + BaseApplication.userId
                + "&rcode=" + BaseApplication.userRcode);
        MineActivity again = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView wordsAgain = again.findViewById(R.id.WordsBooknum);
        TestUtil.waitFor(() -> "1个".equals(wordsAgain.getText().toString()));
    }

    @Test
    public void loggedOutEntriesAskForLogin() {
        MineActivity mine = mine();
        assertEquals("立即登录", ((TextView) mine.findViewById(R.id.mine_username)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.txtziliao).getVisibility());
        // Logged out, every gated entry opens LoginActivity, while the header views open
        // LoginsActivity.
        for (Object[] entry : GATED) {
            assertEquals(LoginActivity.class.getName(), clickOpens(mine, (Integer) entry[0]));
        }
        for (int id : new int[] {R.id.headImage, R.id.mine_username, R.id.topInMine}) {
            assertEquals(LoginsActivity.class.getName(), clickOpens(mine, id));
        }
    }

    @Test
    public void loggedInEntriesOpenTheirScreens() {
        TestUtil.loginSeededUser();
        MineActivity mine = mine();
        assertEquals("王工", ((TextView) mine.findViewById(R.id.mine_username)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txtziliao).getVisibility());
        // Logged in, each gated entry opens the screen paired with it in GATED, and the header
        // views, now including txtziliao, open the basic information screen.
        for (Object[] entry : GATED) {
            assertEquals(((Class<?>) entry[1]).getName(), clickOpens(mine, (Integer) entry[0]));
        }
        for (int id : new int[] {R.id.headImage, R.id.mine_username, R.id.topInMine, R.id.txtziliao}) {
            assertEquals(BasicInformationActivity.class.getName(), clickOpens(mine, id));
        }
    }

    @Test
    public void informationPagesOpenWithoutLogin() {
        MineActivity mine = mine();
        ChanPinJieShaoActivity intro = open(mine, R.id.mine_chanpinjieshao, ChanPinJieShaoActivity.class);
        assertEquals("产品介绍", ((TextView) intro.findViewById(R.id.title)).getText().toString());

        PingShenWeiYuanHuiActivity committee = open(mine, R.id.mine_pingshenweiyuanhui, PingShenWeiYuanHuiActivity.class);
        assertTrue(((TextView) committee.findViewById(R.id.text1)).getText().toString().contains("王明教授"));

        AboutUsActivity about = open(mine, R.id.mine_aboutAs, AboutUsActivity.class);
        ViewPager pager = about.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("资讯门户", pager.getAdapter().getPageTitle(0));
        assertEquals("耐材词典", pager.getAdapter().getPageTitle(1));

        // The version log is a web page whose last loaded URL ends with the AppVersion path.
        BanbenJiluActivity log = open(mine, R.id.mine_banbenjilu, BanbenJiluActivity.class);
        assertTrue(shadowOf((WebView) log.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/App/AppVersion"));

        JuBaoActivity report = open(mine, R.id.mine_jubao, JuBaoActivity.class);
        assertEquals("举报信息", ((TextView) report.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void latestActivityAndPointsShopLoadTheUsersPages() {
        TestUtil.loginSeededUser();
        MineActivity mine = mine();
        GoChoujiangActivity activity = open(mine, R.id.mine_zuixinhuodong, GoChoujiangActivity.class);
        WebView page = activity.findViewById(R.id.webView1);
        // The expected URL carries compid and the user's rcode; the page is then hidden and a
        // toast shown for the case with no running activity.
        assertEquals("https://www.dict-service.example/DictIntegral/Activities?compid=1&rcode=" + BaseApplication.userRcode,
                shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals("活动已截止,暂无最新活动", ShadowToast.getTextOfLatestToast());

        JiFenGuanLiActivity shop = open(mine, R.id.mine_jifenchoujiang, JiFenGuanLiActivity.class);
        assertEquals("https://www.termdict.example/App/CreditShop?compid=1&rcode=" + BaseApplication.userRcode,
                shadowOf((WebView) shop.findViewById(R.id.webView1)).getLastLoadedUrl());
        // A key other than back leaves the shop open, while back finishes it.
        shop.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(shop.isFinishing());
        shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shop.isFinishing());
    }

    @Test
    public void sharingEarnsTwentyPoints() {
        TestUtil.loginSeededUser();
        MineActivity mine = mine();
        mine.findViewById(R.id.mine_share).performClick();
        // The points dialog is shown after the share click, so the test waits for it instead of
        // reading it straight away.
        AlertDialog dialog = waitForDialog(null);
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().contains("+20"));
    }

    @Test
    public void hotlineDialogCallsTheNumber() {
        MineActivity mine = mine();
        mine.findViewById(R.id.mine_tel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("400-000-0860", ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted, so the call Intent has
        // started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(mine).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0860", call.getDataString());
    }

    @Test
    public void ratingOpensTheMarketAndEarnsPoints() {
        TestUtil.loginSeededUser();
        MineActivity mine = mine();
        // Cleared before the click so the toast awaited below can only come from this rating.
        ShadowToast.reset();
        mine.findViewById(R.id.mine_comment).performClick();
        Intent market = shadowOf(mine).getNextStartedActivity();
        // The market link names the app's own package.
        assertEquals("market://details?id=com.soldedor.fm086", market.getDataString());
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("评价应用成功，积分+10", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionIsDownloadedAndItsSignatureChecked() {
        MineActivity mine = mine();
        mine.findViewById(R.id.mine_update).performClick();
        AlertDialog offer = waitForDialog(null);
        assertEquals("1.1版本上线啦！", shadowOf(offer).getTitle().toString());
        // Cleared so the wait below picks up the toast that follows the download.
        ShadowToast.reset();
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the stand-in's file is no signed apk: the code's check refuses it and fires no install Intent
        TestUtil.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(mine).getNextStartedActivity());
    }

    @Test
    public void updateIsOfferedOnlyForAnotherNonEmptyVersion() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MineActivity mine = mine();
        String version = BaseApplication.appVersion;
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Both the installed versionName and the stored appVersion are set to the version the
        // server offers, so the check finds nothing newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        BaseApplication.appVersion = "1.1";
        // Restoring in finally keeps a failed assertion from leaving the changed versions in
        // place.
        try {
            mine.findViewById(R.id.mine_update).performClick();
            assertEquals("您已是最新版本，版本号：1.1", waitForToast());
        } finally {
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = info.versionName;
            BaseApplication.appVersion = version;
        }
        // a reply that holds no version (here the version log page) offers nothing
        new UpdateUtil(mine, StoragePaths.downloadDir, "nccd.apk", "http://www.sample-dict.example/App//upload/app/Dictionary.apk")
                .checkForUpdateSilence("http://www.sample-dict.example/App/AppVersion");
        // Nothing follows the colon because the reply held no version, and no dialog may appear.
        assertEquals("您已是最新版本，版本号：", waitForToast());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void manualCheckSaysWhenTheInstalledVersionIsTheLatest() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the installed versionName is changed here, matching the version the server reports.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        new UpdateUtil(mine(), StoragePaths.downloadDir, "nccd.apk", "https://www.sample-dict.example/App//upload/app/Dictionary.apk")
                .checkForUpdate("https://www.sample-dict.example/App/CheckForUpdates");
        // The manual check answers with its own toast when nothing newer exists.
        assertEquals("已是最新版本", waitForToast());
    }
}
