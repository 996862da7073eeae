/*
 * Tests WordHelpActivity, where a user asks for a word the dictionary lacks and sees counts of
 * their requests, and WordHelpDetailActivity, which shows one request. The counts come from the
 * server into text1 to text3 and are read as integers. Asking toasts and starts
 * WordHelpListActivity, and pausing then resuming the screen loads the counts again. Each count
 * opens the request list with its own index. Logged out, the counts and the history are hidden and
 * asking leads to the login.
 */
package com.soldedor.fm086.wordhelp;

import static com.soldedor.fm086.wordhelp.WordHelpTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soldedor.fm086.HuifuqiuzhuActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WordHelpActivity;
import com.soldedor.fm086.WordHelpDetailActivity;
import com.soldedor.fm086.WordHelpListActivity;
import com.soldedor.fm086.beans.WordHelpListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WordHelpActivityTest {

    private static int count(WordHelpActivity activity, int id) {
        // parseInt throws on an empty view, so callers read a count only after waiting for the
        // text.
        return Integer.parseInt(text(activity.getWindow().getDecorView(), id));
    }

    @Test
    public void asksForAnUnknownWordAndTheCountsFollow() {
        TestUtil.loginSeededUser();
        ActivityController<WordHelpActivity> controller = Robolectric.buildActivity(WordHelpActivity.class).setup();
        WordHelpActivity activity = controller.get();
        assertEquals("生词求助", text(activity.getWindow().getDecorView(), R.id.title));
        // Once text3 is non-empty, the counts are taken to have arrived.
        TestUtil.waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.text3).isEmpty());
        int asked = count(activity, R.id.text1);
        int unanswered = count(activity, R.id.text3);

        String word = freshWord(true);
        ((TextView) activity.findViewById(R.id.et_word)).setText(word);
        activity.findViewById(R.id.btn_confirm).performClick();
        Intent next = nextStarted(activity);
        assertEquals(WordHelpListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("success", false));
        assertEquals("您提交的“" + word + "”已添加到回复求助，我们会尽快找到该词解释！", ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        // Pausing and resuming makes the screen fetch its counts again. The new request adds one
        // to both counts: if asked was 5, the wait ends at 6.
        TestUtil.waitFor(() -> count(activity, R.id.text1) == asked + 1);
        assertEquals(unanswered + 1, count(activity, R.id.text3));
    }

    @Test
    public void countsAndHistoryOpenTheRequestLists() {
        TestUtil.loginSeededUser();
        // The "word" extra is prefilled into et_word, and cancel empties it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WordHelpActivity.class).putExtra("word", "堇青石");
        WordHelpActivity activity = Robolectric.buildActivity(WordHelpActivity.class, start).setup().get();
        TextView word = activity.findViewById(R.id.et_word);
        assertEquals("堇青石", word.getText().toString());
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals("", word.getText().toString());

        // Each pair is a view id and the "text" extra its tap must send: text1 sends 1, text2
        // sends 2 and text3 sends 3, each with istext true.
        int[][] taps = {{R.id.text1, 1}, {R.id.text2, 2}, {R.id.text3, 3}};
        for (int[] tap : taps) {
            activity.findViewById(tap[0]).performClick();
            Intent next = nextStarted(activity);
            assertEquals(WordHelpListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tap[1], next.getIntExtra("text", 0));
            assertTrue(next.getBooleanExtra("istext", false));
        }
        TextView history = activity.findViewById(R.id.edit);
        assertEquals("历史", history.getText().toString());
        history.performClick();
        assertEquals(WordHelpListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void loggedOutHidesTheCountsAndAskingNeedsAWordAndALogin() {
        TestUtil.logout();
        WordHelpActivity activity = Robolectric.buildActivity(WordHelpActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.linearlayout).getVisibility());
        // Logged out, the counts block and the history link are both hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.edit).getVisibility());
        activity.findViewById(R.id.btn_confirm).performClick();
        // The empty-word check comes first and toasts even without a login.
        assertEquals("请输入需要求助的词", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.et_word)).setText(freshWord(false));
        activity.findViewById(R.id.btn_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void aWordTheDictionaryHasIsRefusedOnBothScreens() {
        String known = "刚玉";
        TestUtil.loginSeededUser();
        WordHelpActivity ask = Robolectric.buildActivity(WordHelpActivity.class).setup().get();
        ((TextView) ask.findViewById(R.id.et_word)).setText(known);
        ask.findViewById(R.id.btn_confirm).performClick();
        // The refusal of a word the dictionary knows comes from the server, so it is waited for.
        TestUtil.waitFor(() -> "词库中已有该词释义".equals(ShadowToast.getTextOfLatestToast()));

        // Clearing the toasts keeps the second wait from matching the first screen's identical
        // toast.
        ShadowToast.reset();
        HuifuqiuzhuActivity interaction = Robolectric.buildActivity(HuifuqiuzhuActivity.class).setup().get();
        ((TextView) interaction.findViewById(R.id.editword)).setText(known);
        interaction.findViewById(R.id.btn_qiuzhu).performClick();
        TestUtil.waitFor(() -> "词库中已有该词释义".equals(ShadowToast.getTextOfLatestToast()));
        // A refused word stays in the field, whereas a successful post empties it.
        assertEquals(known, text(interaction.getWindow().getDecorView(), R.id.editword));
    }

    @Test
    public void detailShowsTheRequestAndItsAnswer() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WordHelpDetailActivity.class)
                .putExtra("bean", new WordHelpListItem("硅线石", "2024-03-08 16:40", "1", "sillimanite"));
        View root = Robolectric.buildActivity(WordHelpDetailActivity.class, start).setup().get().getWindow().getDecorView();
        assertEquals("生词求助", text(root, R.id.title));
        assertEquals("硅线石", text(root, R.id.tv_translate_detail1));
        assertEquals("完善内容：sillimanite", text(root, R.id.tv_translate_detail2));
    }
}
