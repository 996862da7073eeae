/*
 * Exercises the voice-only feedback screen: hold the record area, optionally replay the recording
 * from the dialog, submit it, and check that success opens the history on its unreplied tab while
 * failure only shows a toast. recordAndSubmit drives the whole gesture for both tests; the replay
 * step depends on a ShadowMediaPlayer create listener filling the players list, so a caller
 * passing a list must register that listener first.
 */
package com.soldedor.fm086.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.YijianfankuiHistoryActivity;
import com.soldedor.fm086.YijianfankuiLuYinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The older voice-only screen: record, replay, submit, history. */
@RunWith(RobolectricTestRunner.class)
public class YijianfankuiLuYinActivityTest {

    /** Holds the record area, releases it, and answers the submit dialog's 提交. */
    static YijianfankuiLuYinActivity recordAndSubmit(List<MediaPlayer> players) {
        YijianfankuiLuYinActivity activity = Robolectric.buildActivity(YijianfankuiLuYinActivity.class).setup().get();
        View area = activity.findViewById(R.id.yijianfankui);
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holds for 1200 ms so the release is not treated as too short and a dialog appears.
        FeedBackActivityTest.sleepIdling(1200);
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Passing null skips the replay check, for tests that only care about the upload.
        if (players != null) {
            dialog.findViewById(R.id.imageView1).performClick();
            // The newest created MediaPlayer is taken to be the one started by the replay click.
            assertTrue(players.get(players.size() - 1).isPlaying());
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return activity;
    }

    @Test
    public void recordReplaySubmitThenTheHistoryOpensOnUnreplied() {
        TestUtil.loginSeededUser();
        List<MediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created from here on, so recordAndSubmit can check the last
        // one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        File voice = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.mp3");
        // The recorded file's absolute path gets a 300 ms duration so ShadowMediaPlayer can play
        // it when replayed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(300, 0));

        YijianfankuiLuYinActivity activity = recordAndSubmit(players);
        // Peeking leaves the Intent queued, so getNextStartedActivity below still returns it.
        TestUtil.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YijianfankuiHistoryActivity.class.getName(), next.getComponent().getClassName());

        YijianfankuiHistoryActivity history = Robolectric.buildActivity(YijianfankuiHistoryActivity.class, next).setup().get();
        TestUtil.waitFor(() -> history.findViewById(R.id.pager) != null);
        // The history started after a successful submit is expected to open on tab 1, the
        // unreplied list.
        assertEquals(1, ((ViewPager) history.findViewById(R.id.pager)).getCurrentItem());

        // The edit view also opens the history, but its Intent must not carry the fankuisuccess
        // extra.
        activity.findViewById(R.id.edit).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YijianfankuiHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("fankuisuccess"));
    }

    @Test
    public void anUploadTheServerRefusesSaysSendFailed() {
        // With no user logged in, the upload is expected to be refused.
        TestUtil.logout();

        YijianfankuiLuYinActivity activity = recordAndSubmit(null);

        TestUtil.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays and starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
