/*
 * Drives the app from its launcher activity through up to three screens under Robolectric and
 * prints each screen's visible text, fields and named images. For each screen it builds the
 * activity from the intent the previous one started, lets the main looper and network replies
 * settle, and prints the result. It then performs that screen's own step: paging through the guide
 * and tapping start, or opening each tab of a TabActivity. The loop ends when a screen starts no
 * further activity.
 */
package com.soldedor.fm086;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app in its host, as a launcher would: the application from the manifest, then the
 * LAUNCHER activity, and prints what each screen it goes through shows. Run it with the README's
 * start command (not a test: the test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Resolved from the manifest and limited to this package; the first match is used.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), 0);
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName(pkg, launchers.get(0).activityInfo.name);
        // At most three screens; next becomes null once a screen starts nothing.
        for (int screen = 0; screen < 3 && next != null; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            settle();
            print(activity);
            if (activity instanceof GuideActivity) {
                System.out.println("(swipes to the last page and taps its start button)");
                ViewPager pager = activity.findViewById(R.id.viewpager);
                // Jumps straight to the last page, where the start button is.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle();
                activity.findViewById(R.id.iv_start).performClick();
            }
            if (activity instanceof TabActivity) {
                // Robolectric's TabHost keeps each tab's Intent: the tab's screen is started from it
                for (int button : new int[] {R.id.home_tab_translate, R.id.home_tab_mine, R.id.home_tab_fanyi}) {
                    activity.findViewById(button).performClick();
                    ShadowTabHost host = shadowOf(((TabActivity) activity).getTabHost());
                    ShadowTabHost.ShadowTabSpec tab = Shadow.extract(host.getCurrentTabSpec());
                    System.out.println("(taps tab " + tab.getIndicatorLabel() + ")");
                    // The TabHost does not start tab contents here, so each tab's activity is
                    // built from its intent and printed on its own.
                    Activity content = Robolectric.buildActivity(activityClass(tab.getContentAsIntent()), tab.getContentAsIntent()).setup().get();
                    settle();
                    print(content);
                }
            }
            // Advances the main looper's clock by 3 s so delayed posts run, such as a timer that
            // opens the next screen, before the code asks what was started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Only activities started by this screen are followed; those started by tab contents
            // are not.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // An unknown class name fails the run instead of being skipped.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Gives the stand-in server a moment to answer, and the app the time to show it. */
    private static void settle() {
        // Runs 20 rounds of 50 ms, about one second. Each round runs whatever worker threads have
        // posted to the main looper so far, and a last idle catches posts made during the final
        // sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are not visible are left out, together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids whose top byte is 0x7f get a resource name; any other id prints as unnamed.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Checked before ViewGroup, so buttons and edit fields print as text. An empty field shows
        // its hint in parentheses.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text views that are empty, have no hint and have no name are skipped.
            if (text.length() > 0 || hint != null || !id.isEmpty()) {
                System.out.println(indent + (view instanceof EditText ? "[field" : "[text") + id + "] "
                        + (text.length() > 0 ? text : hint == null ? "" : "(" + hint + ")"));
            }
        } else if (view instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + "[image" + id + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children of a named group are indented one more level; unnamed containers add no
                // depth.
                print(group.getChildAt(i), id.isEmpty() ? indent : indent + "  ");
            }
        }
    }
}
