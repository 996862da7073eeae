/*
 * Robolectric tests of the screen that answers a help request. The first test has the second user
 * ask for a fresh word in the interaction screen, then switches to the seeded user. That user
 * answers the request anonymously through the form and its confirm dialog. The reply list is then
 * opened with the same Intent to see the answer listed. The second test checks which toast each
 * missing field brings up.
 */
package com.soldedor.fm086.wordhelp;

import static com.soldedor.fm086.wordhelp.WordHelpTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldedor.fm086.QiuzhuHuifuListActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WoyaohuifuActivity;
import com.soldedor.fm086.WoyihuifuActivity;
import com.soldedor.fm086.beans.Huifuqiuzhu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WoyaohuifuActivityTest {

    private static WoyaohuifuActivity open(Huifuqiuzhu question) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WoyaohuifuActivity.class)
                .putExtra("Huifuqiuzhu", question);
        return Robolectric.buildActivity(WoyaohuifuActivity.class, start).setup().get();
    }

    private static void type(WoyaohuifuActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void answersARequestAnonymouslyAndOpensTheReplyHistory() {
        loginSecondUser();
        String word = freshWord(false);
        Intent interaction = askInInteraction(word);

        TestUtil.loginSeededUser();
        // The request comes from the Intent the interaction screen started, so the form gets the
        // same serialized Huifuqiuzhu the app would pass.
        WoyaohuifuActivity activity = open((Huifuqiuzhu) interaction.getSerializableExtra("Huifuqiuzhu"));
        View root = activity.getWindow().getDecorView();
        assertEquals("回复求助", text(root, R.id.title));
        assertEquals(word, text(root, R.id.et_chinese));
        // A Chinese request fills the Chinese field with the word and locks it, leaving the
        // English field to the answerer.
        assertFalse(activity.findViewById(R.id.et_chinese).isEnabled());
        assertEquals("王工", text(root, R.id.laiyuan));
        type(activity, R.id.et_english, "antioxidant for magnesia carbon brick");
        type(activity, R.id.et_english, "antioxidant 抗氧化剂"); // the English field refuses Chinese
        // The refused text is dropped whole, not stripped of its Chinese characters.
        assertEquals("antioxidant for magnesia carbon brick", text(root, R.id.et_english));
        ((CheckBox) activity.findViewById(R.id.niming)).setChecked(true);
        activity.findViewById(R.id.fuifu).performClick();
        confirmDialog();
        Intent next = nextStarted(activity);
        assertEquals(WoyihuifuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("huifusuccess", false));
        // After sending, the source shown in the form is kept in the laiyuan preferences under
        // CTLY.
        assertEquals("王工", activity.getSharedPreferences("laiyuan", Context.MODE_PRIVATE).getString("CTLY", ""));

        // The same Intent opens the reply list, giving it the extras a tap in the interaction
        // screen gives.
        QiuzhuHuifuListActivity replies = Robolectric.buildActivity(QiuzhuHuifuListActivity.class, interaction).setup().get();
        AdapterView<?> list = replies.findViewById(R.id.listView2);
        waitForRow(list, R.id.content, "antioxidant for magnesia carbon brick");
        assertEquals("匿名用户", text(row(list, 1), R.id.name));
    }

    @Test
    public void theFormNeedsSourceChineseAndEnglish() {
        TestUtil.loginSeededUser();
        Huifuqiuzhu english = new Huifuqiuzhu();
        english.setId(5);
        english.setIsEN(1);
        english.setContent("fused silica");
        WoyaohuifuActivity activity = open(english);
        assertEquals("fused silica", text(activity.getWindow().getDecorView(), R.id.et_english));
        type(activity, R.id.laiyuan, "");
        activity.findViewById(R.id.fuifu).performClick();
        // The source is checked first: with the source cleared, its toast comes even though the
        // Chinese field is empty too.
        assertEquals("请输入词条来源！", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.laiyuan, "耐火材料手册");
        activity.findViewById(R.id.fuifu).performClick();
        assertEquals("请输入中文解释！", ShadowToast.getTextOfLatestToast());

        Huifuqiuzhu chinese = new Huifuqiuzhu();
        chinese.setId(3);
        chinese.setContent("硅线石");
        // Nothing is typed here: the source stays as filled in and the Chinese field holds the
        // word, so only the English is missing.
        open(chinese).findViewById(R.id.fuifu).performClick();
        assertEquals("请输入英文解释！", ShadowToast.getTextOfLatestToast());
    }
}
