/*
 * Shared Robolectric helpers for the vocabulary tests, built around waiting. The screens fill from
 * a server, so each reader polls with TestUtil.waitFor until the view it needs exists or has rows.
 * A test starts a screen, gets its pager once the counts have answered, and gets a tab's list once
 * that list has rows. row then finds one row by the text it shows and writes the row's position
 * into its tag, which tap reads back to click it. confirmDialog closes the loop after a submit by
 * tapping the answer's dialog and returning what it started.
 */
package com.soldedor.fm086.vocab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** What the vocabulary tests share: start a screen, wait for its tabs, read and tap list rows. */
final class VocabScreens {

    private VocabScreens() {
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so its views are
        // laid out when it returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the tab screen has its pager (set after GetNum answers) and returns it. */
    static ViewPager pager(Activity activity) {
        TestUtil.waitFor(() -> activity.findViewById(R.id.pager) != null);
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** Starts the tab screen, leaves it (destroyed) once its first two tabs have asked for their rows, lets the answers come. */
    static void leaveWhileTabsLoad(Class<? extends Activity> cls, Intent intent) {
        // not yet visible: the tabs are laid out, and ask for their rows, only once the window shows
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).create().start().resume();
        // The controller stops at resume, so the window is not yet shown and no tab has laid
        // itself out.
        Activity activity = screen.get();
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager(activity).getAdapter();
        // Setting mDecor by reflection and calling the private makeVisible shows the window by
        // hand, outside the controller, so the test decides when queued main-looper tasks run.
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        // then one main-looper task at a time, so that the screen is left before a tab hears its answer
        for (int i = 0; i < 100 && (tabs.getItem(0).getView() == null || tabs.getItem(1).getView() == null); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Fails if, after 100 tasks, either of the first two tabs still has no view.
        org.junit.Assert.assertTrue(tabs.getItem(0).getView() != null && tabs.getItem(1).getView() != null);
        // The screen is torn down while the tabs' row requests are still outstanding.
        screen.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1500; // the server takes milliseconds
        // waitFor polls until 1500 ms of wall time have passed, which gives the outstanding
        // answers time to arrive at the destroyed tabs.
        TestUtil.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The list of one tab, once the server's rows are in it. */
    static ListView list(Activity activity, int tab, int listId) {
        ViewPager pager = pager(activity);
        // The tab is selected first so that its fragment gets a view. The wait then needs the
        // ListView to exist, to have an adapter, and to hold at least one row.
        pager.setCurrentItem(tab);
        TestUtil.waitFor(() -> {
            View root = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            ListView list = root == null ? null : (ListView) root.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        // The same lookup is repeated after the wait, because the lambda only returns a boolean.
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(listId);
    }

    /** The text of one view of the row that shows the given text, or fails. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh through the adapter's getView, with no recycled view, and is
            // compared on both tv_chinese and tv_english; the first match wins.
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.tv_chinese, R.id.tv_english}) {
                if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                    // The position is stored in the tag under the tv_addTime id, used here only as
                    // a key, so that tap can click the right position.
                    row.setTag(R.id.tv_addTime, i);
                    return row;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static String text(Activity activity, int id) {
        // Reading through the decor view reaches every view in the activity's window.
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the row that shows the text and returns the Intent it started. */
    static Intent tap(Activity activity, ListView list, String text) {
        View row = row(list, text);
        int position = (Integer) row.getTag(R.id.tv_addTime);
        // The position is passed both as the position and as the id of the clicked item.
        list.performItemClick(row, position, position);
        // Returns null when the click started nothing, as JiucuoTest expects for a pending row.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the dialog after a submit, taps its positive button, returns what it started. */
    static Intent confirmDialog(Activity activity, String content) {
        // the progress dialog shows first; the answer's dialog carries the "content" view
        TestUtil.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // startsWith lets the message carry more text after the expected opening.
        org.junit.Assert.assertTrue(text(dialog.getWindow().getDecorView(), R.id.content).startsWith(content));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() runs everything queued on the main looper after the tap, so whatever the button
        // starts is recorded before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }
}
