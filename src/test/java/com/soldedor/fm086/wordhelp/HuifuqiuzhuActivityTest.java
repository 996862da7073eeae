/*
 * Tests HuifuqiuzhuActivity, which lists help requests from every user and lets the logged-in user
 * post a new word. The WordHelpTests helpers wait for rows, find them by the text in R.id.content
 * and read the started Intent. Posting adds a row with no replies and clears the input. Tapping a
 * row opens QiuzhuHuifuListActivity for that request. With no word, or with no login, posting
 * stops early.
 */
package com.soldedor.fm086.wordhelp;

import static com.soldedor.fm086.wordhelp.WordHelpTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.soldedor.fm086.HuifuqiuzhuActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.beans.Huifuqiuzhu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HuifuqiuzhuActivityTest {

    @Test
    public void listsEveryonesRequestsAndPostsANewWord() {
        TestUtil.loginSeededUser();
        HuifuqiuzhuActivity activity = Robolectric.buildActivity(HuifuqiuzhuActivity.class).setup().get();
        AdapterView<?> list = activity.findViewById(R.id.listView1);
        assertEquals("生词互动", text(activity.getWindow().getDecorView(), R.id.title));
        // waitForRow polls until a row's content view shows the given text, which means the
        // server's list has loaded.
        waitForRow(list, R.id.content, "硅线石");
        // find returns the row index, or a negative value when no row shows the text.
        assertTrue(find(list, R.id.content, "tundish") >= 0); // asked by the other user

        String word = freshWord(false);
        ((TextView) activity.findViewById(R.id.editword)).setText(word);
        activity.findViewById(R.id.btn_qiuzhu).performClick();
        // The post completes asynchronously, so the new row is waited for before the toast and the
        // cleared field are checked.
        waitForRow(list, R.id.content, word);
        assertEquals("您提交的“" + word + "”已添加到回复求助，我们会尽快找到该词解释！", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.editword));
        // A newly posted request starts at "(0)" replies.
        assertEquals("(0)", text(row(list, find(list, R.id.content, word)), R.id.replyNum));
    }

    @Test
    public void tapOpensTheRequestsReplies() {
        TestUtil.loginSeededUser();
        HuifuqiuzhuActivity activity = Robolectric.buildActivity(HuifuqiuzhuActivity.class).setup().get();
        AdapterView<?> list = activity.findViewById(R.id.listView1);
        waitForRow(list, R.id.content, "magnesia-alumina spinel");
        clickRow(list, find(list, R.id.content, "magnesia-alumina spinel"));

        Intent open = nextStarted(activity);
        assertEquals(QiuzhuHuifuListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("id", 0));
        assertEquals("magnesia-alumina spinel", open.getStringExtra("content"));
        // The Intent carries the request's id 4, its content, and its Huifuqiuzhu bean, whose isEN
        // value is 1 for this English word.
        assertEquals(1, ((Huifuqiuzhu) open.getSerializableExtra("Huifuqiuzhu")).getIsEN());
    }

    @Test
    public void askingNeedsAWordAndALogin() {
        TestUtil.logout();
        HuifuqiuzhuActivity activity = Robolectric.buildActivity(HuifuqiuzhuActivity.class).setup().get();
        activity.findViewById(R.id.btn_qiuzhu).performClick();
        // The empty-word check comes before the login check, so it toasts even when logged out.
        assertEquals("请输入需要求助的词", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.editword)).setText(freshWord(true));
        activity.findViewById(R.id.btn_qiuzhu).performClick();
        // Once a word is given, a logged-out user is sent to LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
