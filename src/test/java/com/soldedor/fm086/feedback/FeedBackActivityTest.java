/*
 * Runs the feedback conversation screen under Robolectric as a logged-in seeded user and checks
 * what it does: opening it from the Mine tab, sending text, switching to hold-to-talk, recording
 * and uploading a voice, refusing a short press, and playing a voice bubble. Every test builds the
 * screen through open(), which waits for the list's adapter, then reads rows back as Yijianfankui
 * items through rows() and finds them with indexOf(). The row views are inflated again through the
 * adapter instead of read off the screen. Voice input is driven with zero-coordinate touch events
 * and wall-clock waits.
 */
package com.soldedor.fm086.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldedor.fm086.FeedBackActivity;
import com.soldedor.fm086.MineActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.beans.Yijianfankui;
import com.soldedor.fm086.utils.MMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** FeedBackActivity: the conversation, text feedback, voice feedback and playing a voice. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * Runs before every test, so each test starts logged in as the seeded user.
     */
    @Before
    public void login() {
        TestUtil.loginSeededUser();
    }

    static FeedBackActivity open(Intent intent) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.yijianlist);
        // The list gets its adapter only after loading, so later reads of rows() would otherwise
        // see an empty list.
        TestUtil.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    static List<Yijianfankui> rows(FeedBackActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.yijianlist)).getAdapter();
        List<Yijianfankui> rows = new ArrayList<>();
        // A null adapter gives an empty list instead of failing, and every item is cast to
        // Yijianfankui, so the adapter must hold only those.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((Yijianfankui) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Returns the first row whose speaker and type match exactly and whose getAudioPath() starts
     * with the given prefix, or -1. For text rows that field holds the message itself, as the
     * first test shows by comparing it with the content view, so a prefix of the text is enough to
     * find a text row.
     */
    static int indexOf(List<Yijianfankui> rows, String speaker, String type, String start) {
        for (int i = 0; i < rows.size(); i++) {
            Yijianfankui row = rows.get(i);
            if (row.getSpeaker().equals(speaker) && row.getMessageType().equals(type)
                    && row.getAudioPath().startsWith(start)) {
                return i;
            }
        }
        return -1;
    }

    /** The input bar's voice/keyboard switch (the voice rows of the list hold an icon of the same id). */
    static View voiceSwitch(FeedBackActivity activity) {
        // The lookup starts from the parent of the wenzi input, because a plain findViewById on
        // the activity could return the yuyin icon of a list row instead of the input bar's
        // switch.
        return ((View) activity.findViewById(R.id.wenzi).getParent()).findViewById(R.id.yuyin);
    }

    static View rowView(FeedBackActivity activity, int position) {
        ListView list = activity.findViewById(R.id.yijianlist);
        // Passing null as the convert view makes the adapter inflate and bind a fresh row,
        // independent of whatever the ListView has on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void touch(View view, int action) {
        // Down time, event time and coordinates are all zero, so only the action tells the view
        // what happened.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /**
     * Lets real time pass through TestUtil.waitFor rather than a plain sleep; for 2600 ms, until
     * is now plus 2600 and the condition turns true only after that.
     */
    static void sleepIdling(long millis) {
        long until = System.currentTimeMillis() + millis;
        TestUtil.waitFor(() -> System.currentTimeMillis() > until);
    }

    /**
     * Follows the Mine entry to the conversation, then checks the seeded order: the user's text,
     * the service reply directly after it, and a user voice with an http URL somewhere below, plus
     * the text and time shown in those rows.
     */
    @Test
    public void mineOpensTheConversationWithOwnTextVoiceAndReplies() {
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.mine_yijianfankui).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());

        FeedBackActivity activity = open(next);
        List<Yijianfankui> rows = rows(activity);
        int text = indexOf(rows, "self", "text", "高铝砖词条的英文释义");
        int reply = indexOf(rows, "service", "text", "高铝砖（high alumina brick）");
        int voice = indexOf(rows, "self", "audio", "http://");
        assertTrue(text >= 0 && reply == text + 1 && voice > reply);
        assertEquals(rows.get(text).getAudioPath(), ((TextView) rowView(activity, text).findViewById(R.id.content)).getText());
        assertEquals("2024-05-08 09:15:20", ((TextView) rowView(activity, text).findViewById(R.id.time)).getText());
        assertEquals(rows.get(reply).getAudioPath(), ((TextView) rowView(activity, reply).findViewById(R.id.content)).getText());
        assertEquals("2024-05-09 14:02:11", ((TextView) rowView(activity, voice).findViewById(R.id.time)).getText());
    }

    @Test
    public void sentTextJoinsTheConversationAndAnEmptyOneIsRefused() {
        FeedBackActivity activity = open(null);
        int before = rows(activity).size();
        EditText input = activity.findViewById(R.id.wenzi);

        // Whitespace-only input is sent first; since the count below grows by exactly one, that
        // click must add no row.
        input.setText("   ");
        activity.findViewById(R.id.fasong).performClick();
        // The nanoTime suffix makes the message unique, so indexOf cannot match a row left over
        // from an earlier run.
        String message = "镁碳砖的抗氧化剂词条缺少例句 " + System.nanoTime();
        input.setText(message);
        activity.findViewById(R.id.fasong).performClick();

        TestUtil.waitFor(() -> indexOf(rows(activity), "self", "text", message) >= 0);
        assertEquals(before + 1, rows(activity).size());
        // The input is expected to be cleared after a successful send.
        assertEquals("", input.getText().toString());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceButtonSwitchesBetweenHoldToTalkAndKeyboard() {
        FeedBackActivity activity = open(null);
        View voice = voiceSwitch(activity);

        // The same switch toggles both ways: the first click hides the input and send button and
        // shows the talk button, the second restores them.
        voice.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.wenzi).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fasong).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.anzhushuohua).getVisibility());

        voice.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wenzi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fasong).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.anzhushuohua).getVisibility());
    }

    @Test
    public void holdToTalkThenSubmitUploadsTheVoice() throws Exception {
        FeedBackActivity activity = open(null);
        // Counted before recording so the wait below can recognise the new voice as voices + 1.
        int voices = countVoices(activity);
        voiceSwitch(activity).performClick();
        View talk = activity.findViewById(R.id.anzhushuohua);

        touch(talk, MotionEvent.ACTION_DOWN);
        // Holding for 2600 ms gives a recording long enough that the duration check below expects
        // at least 2.
        sleepIdling(2600);
        touch(talk, MotionEvent.ACTION_UP);
        // Releasing the button is expected to open a confirmation dialog, and its positive button
        // starts the upload.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TestUtil.waitFor(() -> countVoices(activity) == voices + 1);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        List<Yijianfankui> rows = rows(activity);
        // The newly sent voice is expected to be the last row of the list.
        Yijianfankui sent = rows.get(rows.size() - 1);
        assertEquals("audio", sent.getMessageType());
        assertTrue(sent.getDuration() >= 2);
        File recorded = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.mp3");
        // The recording left in myvoice/voice.mp3 under external storage must match byte for byte
        // what the returned audio URL serves, which proves the upload carried the file.
        assertArrayEquals(Files.readAllBytes(recorded.toPath()), download(sent.getAudioPath()));
    }

    @Test
    public void aShortPressIsTooShortToSend() {
        FeedBackActivity activity = open(null);
        voiceSwitch(activity).performClick();
        View talk = activity.findViewById(R.id.anzhushuohua);

        // Down and up with no wait between them is the short press that must be refused with a
        // toast and no dialog.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);

        assertEquals("说话时间太短！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tappingAVoiceBubblePlaysIt() {
        FeedBackActivity activity = open(null);
        List<Yijianfankui> rows = rows(activity);
        int voice = indexOf(rows, "self", "audio", "http://");
        // ShadowMediaPlayer needs MediaInfo registered for a data source before it can play it;
        // here the voice URL gets a 6000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rows.get(voice).getAudioPath()),
                new ShadowMediaPlayer.MediaInfo(6000, 0));

        rowView(activity, voice).findViewById(R.id.yu_bg).performClick();

        // MMediaPlayer is a shared instance, so the test watches it rather than a player of its
        // own.
        TestUtil.waitFor(() -> MMediaPlayer.getInstace().isPlaying());
    }

    /**
     * Counts rows whose type is exactly audio; text rows and other types add zero.
     */
    static int countVoices(FeedBackActivity activity) {
        int n = 0;
        for (Yijianfankui row : rows(activity)) {
            n += "audio".equals(row.getMessageType()) ? 1 : 0;
        }
        return n;
    }

    static byte[] download(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the whole body of the URL into memory, and try-with-resources closes the stream
        // even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }
}
