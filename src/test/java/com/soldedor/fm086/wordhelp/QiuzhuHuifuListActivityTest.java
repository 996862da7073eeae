/*
 * Tests QiuzhuHuifuListActivity, which shows one request with its replies and, for an interaction
 * request, a bar for replying. askInInteraction creates a request as the second user and returns
 * the Intent that opens it, and the seeded user then opens that Intent to reply. The screen's
 * title and the visibility of linearhuifu follow the "type" extra. The list's row 0 is the request
 * itself and the replies follow it. The WordHelpTests helpers wait for rows and read them by
 * index.
 */
package com.soldedor.fm086.wordhelp;

import static com.soldedor.fm086.wordhelp.WordHelpTests.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QiuzhuHuifuListActivityTest {

    private static QiuzhuHuifuListActivity open(Intent intent) {
        return Robolectric.buildActivity(QiuzhuHuifuListActivity.class, intent).setup().get();
    }

    @Test
    public void repliesToAnInteractionRequestAndSeesTheReplyAfterTheDialog() {
        loginSecondUser();
        String word = freshWord(false);
        // The returned Intent is reused after switching users, so the same request opens for the
        // seeded user.
        Intent intent = askInInteraction(word);

        TestUtil.loginSeededUser();
        QiuzhuHuifuListActivity activity = open(intent);
        View root = activity.getWindow().getDecorView();
        AdapterView<?> list = activity.findViewById(R.id.listView2);
        assertEquals("生词互动", text(root, R.id.title));
        // An interaction request shows the reply bar.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearhuifu).getVisibility());

        ((TextView) activity.findViewById(R.id.editword)).setText("magnesia carbon brick antioxidant");
        activity.findViewById(R.id.btn_huifu).performClick();
        // The reply is answered with a dialog, and confirmDialog taps it away before the list is
        // checked.
        confirmDialog();
        waitForRow(list, R.id.content, "magnesia carbon brick antioxidant");
        // Row 1 is the first reply, right after the request's header row.
        View reply = row(list, 1);
        assertEquals("未审核", text(reply, R.id.state));
        // The new reply carries the seeded user's name and waits as unreviewed, and the input is
        // emptied.
        assertEquals("王工", text(reply, R.id.name));
        assertEquals("", text(root, R.id.editword));
    }

    @Test
    public void titleAndReplyBarFollowTheTypeAndEveryRowGetsItsOwnLabel() {
        TestUtil.loginSeededUser();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiuzhuHuifuListActivity.class)
                .putExtra("id", 1).putExtra("content", "莫来石质浇注料").putExtra("type", 2)
                .putExtra("time", "2024-03-02T09:15:00");
        QiuzhuHuifuListActivity activity = open(intent);
        View root = activity.getWindow().getDecorView();
        AdapterView<?> list = activity.findViewById(R.id.listView2);
        assertEquals("求助历史", text(root, R.id.title));
        // Type 2 gives this title and hides the reply bar.
        assertEquals(View.GONE, activity.findViewById(R.id.linearhuifu).getVisibility());
        waitForRow(list, R.id.content, "mullite cement");
        // The header row shows only the date part of the "time" extra.
        assertEquals("2024-03-02", text(row(list, 0), R.id.time)); // the header: the request
        assertEquals("莫来石质浇注料", text(row(list, 0), R.id.content));
        int approved = find(list, R.id.content, "mullite castable");
        int rejected = find(list, R.id.content, "mullite cement");
        View recycled = row(list, approved);
        assertEquals("审核通过", text(recycled, R.id.state));
        // The rejected row is built into the approved row's view; its state must be rewritten, not
        // left over from the approved row.
        assertEquals("审核未通过", text(list.getAdapter().getView(rejected, recycled, list), R.id.state));

        // putExtra changes the same Intent in place, so the second screen differs only in type 1
        // and its title.
        assertEquals("回复历史", text(open(intent.putExtra("type", 1)).getWindow().getDecorView(), R.id.title));
    }

    @Test
    public void replyNeedsALoginAndAnAnswer() {
        loginSecondUser();
        Intent intent = askInInteraction(freshWord(true));

        TestUtil.logout();
        QiuzhuHuifuListActivity activity = open(intent);
        ((TextView) activity.findViewById(R.id.editword)).setText("浇注料");
        activity.findViewById(R.id.btn_huifu).performClick();
        // With no login, the refusal comes from the server's answer and is waited for.
        TestUtil.waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        TestUtil.loginSeededUser();
        ((TextView) activity.findViewById(R.id.editword)).setText("");
        activity.findViewById(R.id.btn_huifu).performClick();
        // The empty-reply toast is also waited for, so this check does not assume the toast
        // appears on the click itself.
        TestUtil.waitFor(() -> "请输入回复内容".equals(ShadowToast.getTextOfLatestToast()));
    }
}
