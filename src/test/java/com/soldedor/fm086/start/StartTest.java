/*
 * Robolectric tests of app start: the welcome screen's timed hand-off to the guide or home, the
 * guide's pages and start button, auto-login from saved preferences, the home tabs and their
 * screens, the rating prompt counted over home starts, and the sign-in dialog after a re-login.
 * Each test writes the state it needs into the app's SharedPreferences files before building the
 * screen under test, and every test begins logged out.
 */
package com.soldedor.fm086.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldedor.fm086.GuideActivity;
import com.soldedor.fm086.HomeActivity;
import com.soldedor.fm086.MineActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TranslateActivity;
import com.soldedor.fm086.WelecomeActivity;
import com.soldedor.fm086.ZhuanYeFanYiActivity;
import com.soldedor.fm086.account.Accounts;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.widgets.FlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application context, used to seed the SharedPreferences files the screens read.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestUtil.logout();
    }

    /** Starts the launcher screen and lets the splash run out; returns the screen it opened. */
    private Intent startApp() {
        WelecomeActivity welcome = Robolectric.buildActivity(WelecomeActivity.class).setup().get();
        // Advancing the main looper by three seconds runs out the splash delay; the welcome screen
        // must then be finishing, and the intent it started is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideWhoseStartButtonOpensHome() {
        // With nothing stored, the first start leads to the guide.
        Intent next = startApp();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        LinearLayout dots = guide.findViewById(R.id.ll);
        // For pages 1 to 3, the current page's dot must be enabled and the previous one disabled;
        // the looper is idled so the page-change listener has run before the check.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dots.getChildAt(page).isEnabled());
            assertFalse(dots.getChildAt(page - 1).isEnabled());
        }
        guide.findViewById(R.id.iv_start).performClick();

        assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // A second start now goes straight to home, so pressing start must have recorded that the
        // guide was seen.
        assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
    }

    @Test
    public void savedAutoLoginLogsInAtStart() {
        // isFirstIn false skips the guide, and the login file holds saved credentials with
        // autoLogin on; the login runs in the background, so the test polls loggedIn.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putBoolean("autoLogin", true).putString("name", "13800000001").putString("pass", "123456").commit();

        Robolectric.buildActivity(WelecomeActivity.class).setup();
        TestUtil.waitFor(() -> BaseApplication.loggedIn);
        assertEquals(1, BaseApplication.userId);
        assertEquals("王工", BaseApplication.userName);
    }

    /** Robolectric's TabHost keeps the tab's Intent; the tab's screen is started from it as TabHost would. */
    private <T extends android.app.Activity> T openTab(HomeActivity home, int button, String tag, Class<T> screen) {
        home.findViewById(button).performClick();
        TabHost tabs = home.getTabHost();
        assertEquals(tag, tabs.getCurrentTabTag());
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(tag));
        Intent content = spec.getContentAsIntent();
        assertEquals(screen.getName(), content.getComponent().getClassName());
        return Robolectric.buildActivity(screen, content).setup().get();
    }

    @Test
    public void homeTabsShowWhatTheServerSent() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home opens on the dictionary tab, tagged MAIN_ACTIVITY2.
        assertEquals("MAIN_ACTIVITY2", home.getTabHost().getCurrentTabTag());

        TranslateActivity dictionary = openTab(home, R.id.home_tab_translate, "MAIN_ACTIVITY2", TranslateActivity.class);
        FlowLayout hotWords = dictionary.findViewById(R.id.hotsearch);
        ViewGroup banner = dictionary.findViewById(R.id.imgbgab);
        // Hot words and banner images arrive from the server, so the wait covers both before the
        // count of eight is checked.
        TestUtil.waitFor(() -> hotWords.getChildCount() > 0 && banner.getChildCount() > 0);
        assertEquals(8, hotWords.getChildCount());
        assertFalse(((TextView) dictionary.findViewById(R.id.tv_push_word)).getText().toString().isEmpty());

        MineActivity mine = openTab(home, R.id.home_tab_mine, "MAIN_ACTIVITY3", MineActivity.class);
        // When logged out, the mine screen shows the login prompt where the user name would be.
        assertEquals("立即登录", ((TextView) mine.findViewById(R.id.mine_username)).getText().toString());

        openTab(home, R.id.home_tab_fanyi, "MAIN_ACTIVITY4", ZhuanYeFanYiActivity.class);
    }

    @Test
    public void everyEighthHomeStartAsksForARating() {
        // Starting from a stored count of 6, the next home start shows no dialog and the one after
        // it shows the rating prompt.
        app.getSharedPreferences("showCount", Context.MODE_PRIVATE).edit().putInt("count", 6).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rating.isShowing());
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts an intent whose URI has the market scheme.
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void autoReLoginAtHomeShowsTheDaysSignInDialogUntilToldNotTo() {
        // A new account is registered and its credentials are stored both in the login preferences
        // and in BaseApplication, so that home's re-login has a real user to sign in.
        String phone = Accounts.newPhone();
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit()
                .putString("name", phone).putString("pass", "654321").commit();
        BaseApplication.instance.saveUserInfo(Accounts.register(phone, "654321"));

        Robolectric.buildActivity(HomeActivity.class).setup();
        TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog sign = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) sign.findViewById(R.id.checkbox)).setChecked(true);
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getSharedPreferences("qiandao", Context.MODE_PRIVATE).getBoolean("Notishi", false));
    }
}
