/*
 * Drives the order-submission flow under Robolectric: the third tab, the folder-and-grid image
 * picker, the submit form and its checks, and finally the new order in the order list with its
 * image fetched back. Chosen image paths pass between screens in the static
 * BaseApplication.stringList. Helpers write real PNG files into a fresh DCIM subfolder, start
 * activities through their full lifecycle, read the next started intent and click adapter rows
 * once they are drawn. A test follows each started intent by building its target itself, so
 * screens never chain on their own.
 */
package com.soldedor.fm086.orders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldedor.fm086.BasicInfoPersonActivity;
import com.soldedor.fm086.FanYiShuoMingActivity;
import com.soldedor.fm086.FanyidingdanActivity;
import com.soldedor.fm086.HomeActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.SelectPicActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.TiJiaoZiLiaoActivity;
import com.soldedor.fm086.UserAgreementActivity;
import com.soldedor.fm086.ZhuanYeFanYiActivity;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.selecepic.ImgFileListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Base64;

/** The third tab, the image picker and the submit form (TiJiaoZiLiaoActivity, createorder). */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Runs before every test. The image list is static, so paths left by an earlier test would
     * otherwise appear in the next form's grid.
     */
    @Before
    public void setUp() {
        TestUtil.loginSeededUser();
        BaseApplication.stringList.clear();
    }

    /** Image files in a new folder of the device's camera pictures. */
    static String[] pictures(String folder, String... names) throws IOException {
        // The callers add System.nanoTime() to every folder name. So if mkdirs returns false, the
        // folder already existed or could not be made, and the test stops at this assertion.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        assertTrue(dir.mkdirs());
        String[] paths = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            // Every name gets the same PNG bytes. Tests therefore tell files apart only by path,
            // and compare downloaded content against PNG.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(PNG);
            }
            paths[i] = file.getAbsolutePath();
        }
        // Paths keep the order of names, so paths[2] is the file written for the third name.
        return paths;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible. Its
        // listeners and adapters are in place by the time get() returns.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent next(Activity activity) {
        // Takes the intent off the shadow's queue. Each call returns the next activity started
        // since the last call, or null if there was none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(AdapterView<?> list, int position) {
        // Adapter rows exist only after layout. Waiting until position is within the child count
        // keeps getChildAt from returning null; for example, click(images, 2) needs three drawn
        // tiles. The position is passed again as the row id.
        TestUtil.waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private TiJiaoZiLiaoActivity form(String... paths) {
        // Seeds the shared list before the form starts, making the same hand-off as the picker's
        // confirm button, so the form's grid is built from these paths.
        BaseApplication.stringList.addAll(Arrays.asList(paths));
        return start(TiJiaoZiLiaoActivity.class, new Intent());
    }

    private static void pickDate(TiJiaoZiLiaoActivity form, int year, int month, int day) {
        // Tapping the date text opens a DatePickerDialog. Months are zero-based, so pickDate(form,
        // 2031, 6, 19) writes 2031-07-19.
        form.findViewById(R.id.tv_rili).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date listener fill in the text view before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thirdTabOpensPickerInstructionsAndOrders() {
        // While logged out, the orders entry is hidden and the pick button leads to login instead
        // of the picker.
        TestUtil.logout();
        ZhuanYeFanYiActivity tab = start(ZhuanYeFanYiActivity.class, new Intent());
        assertEquals(View.GONE, tab.findViewById(R.id.zhuanyefanyi_dingdan).getVisibility());
        tab.findViewById(R.id.zhuanyefanyi_pick).performClick();
        assertEquals(LoginActivity.class.getName(), next(tab).getComponent().getClassName());

        tab.findViewById(R.id.zhuanyefanyi_shuoming).performClick();
        Intent instructions = next(tab);
        assertEquals(FanYiShuoMingActivity.class.getName(), instructions.getComponent().getClassName());
        FanYiShuoMingActivity page = start(FanYiShuoMingActivity.class, instructions);
        assertEquals("翻译说明", ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.back_button).performClick();
        assertTrue(page.isFinishing());

        // A new tab is started after login, so the orders button is checked on a screen created
        // while signed in.
        TestUtil.loginSeededUser();
        tab = start(ZhuanYeFanYiActivity.class, new Intent());
        tab.findViewById(R.id.zhuanyefanyi_dingdan).performClick();
        assertEquals(FanyidingdanActivity.class.getName(), next(tab).getComponent().getClassName());
    }

    @Test
    public void pickImagesAndSubmitAnOrder() throws IOException {
        // The time suffix gives a folder name that no earlier run can have left behind, which
        // pictures needs for mkdirs to succeed. The loop below finds the folder's row by this
        // name.
        String folder = "order" + System.nanoTime();
        String[] paths = pictures(folder, "a.png", "b.png", "c.png");
        ZhuanYeFanYiActivity tab = start(ZhuanYeFanYiActivity.class, new Intent());
        tab.findViewById(R.id.zhuanyefanyi_pick).performClick();
        ImgFileListActivity picker = start(ImgFileListActivity.class, next(tab));

        ListView folders = (ListView) picker.findViewById(R.id.lv_imgpick_folders);
        TestUtil.waitFor(() -> folders.getChildCount() > 0);
        int row = 0;
        // Walks the folder rows until the name matches. If the folder never shows up, getChildAt
        // runs past the end, returns null and fails the test.
        while (!folder.equals(((TextView) folders.getChildAt(row).findViewById(R.id.tv_imgpick_folder_name)).getText().toString())) {
            row++;
        }
        click(folders, row);
        GridView images = (GridView) picker.findViewById(R.id.gv_imgpick_images);
        // Two of the three tiles are picked. The checks below only require that exactly two paths
        // were chosen and that both are among the files written above; they do not assume any grid
        // order.
        click(images, 0);
        click(images, 2);
        assertTrue(((CheckBox) images.getChildAt(2).findViewById(R.id.cb_imgpick_image)).isChecked());
        picker.findViewById(R.id.btn_imgpick_confirm).performClick();
        Intent toForm = next(picker);
        assertEquals(TiJiaoZiLiaoActivity.class.getName(), toForm.getComponent().getClassName());
        assertEquals(2, BaseApplication.stringList.size());
        assertTrue(Arrays.asList(paths).containsAll(BaseApplication.stringList));

        TiJiaoZiLiaoActivity form = start(TiJiaoZiLiaoActivity.class, toForm);
        // the direction list draws both rows; closing it keeps 汉译英 selected, and that is what is sent
        Spinner direction = (Spinner) form.findViewById(R.id.sp_list);
        direction.performClick();
        // Idling after opening and after cancelling lets the dropdown dialog appear, then close,
        // before the next call reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("汉译英", direction.getSelectedItem());
        // Month 6 is July in DatePicker's zero-based months, hence 2031-07-19 below.
        pickDate(form, 2031, 6, 19);
        assertEquals("2031-07-19", ((TextView) form.findViewById(R.id.tv_rili)).getText().toString());
        ((EditText) form.findViewById(R.id.et_beizhu)).setText("硅砖图纸说明，请保留牌号");
        // Ticks the terms box; submitting without it is refused, as
        // submitChecksImagesAgreementDateAndLogin shows.
        form.findViewById(R.id.ck_tijiao).performClick();
        form.findViewById(R.id.img_tijiao).performClick();

        // A ProgressDialog is the latest dialog while the upload runs. Once the latest dialog is
        // something else, the result dialog has taken its place.
        TestUtil.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the result opens the orders screen, finishes the form and empties the shared
        // image list.
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toOrders = next(form);
        assertEquals(FanyidingdanActivity.class.getName(), toOrders.getComponent().getClassName());
        assertTrue(form.isFinishing());
        assertTrue(BaseApplication.stringList.isEmpty());

        // the new order heads the list of orders awaiting confirmation
        FanyidingdanActivity orders = start(FanyidingdanActivity.class, toOrders);
        // The newest order's date and direction must match what this form sent, which ties the
        // first row to the order just submitted.
        ListView list = OrderListTest.list(orders, R.id.plist1);
        View first = OrderListTest.row(list, 0);
        assertEquals("2031-07-19", OrderListTest.text(first, R.id.txt_time_hopefinish_neirong));
        assertEquals("汉译英", OrderListTest.text(first, R.id.txt_language_neirong));
        // its image is the uploaded file, served back
        first.findViewById(R.id.img_fanyi).performClick();
        // Tapping the order's image starts a screen whose url extra addresses the stored file.
        // Downloading it must return exactly the bytes pictures wrote.
        try (InputStream in = new URL(next(orders).getStringExtra("url")).openStream()) {
            assertArrayEquals(PNG, in.readAllBytes());
        }
    }

    @Test
    public void deleteAnImageAndAddMore() throws IOException {
        String[] paths = pictures("more" + System.nanoTime(), "a.png", "b.png", "c.png");
        // The first two files seed the form; the third is kept back for the camera result below.
        TiJiaoZiLiaoActivity form = form(paths[0], paths[1]);
        GridView grid = (GridView) form.findViewById(R.id.gv_tijiao);
        // The grid draws one tile per image plus a trailing "+" tile, so two images give three
        // children and one image gives two.
        TestUtil.waitFor(() -> grid.getChildCount() == 3);
        // The remove button on tile 0 takes paths[0] out of the shared list itself, leaving only
        // paths[1].
        grid.getChildAt(0).findViewById(R.id.img_adapter_tijiao_quxiao).performClick();
        assertEquals(Arrays.asList(paths[1]), BaseApplication.stringList);
        TestUtil.waitFor(() -> grid.getChildCount() == 2);

        // an avatar picked earlier must not turn the "+" tile into the single-image system picker
        BasicInfoPersonActivity.pickingAvatar = true;
        // With one image left, tile 1 is the "+" tile. It must open the SelectPicActivity sheet
        // even though pickingAvatar is set.
        grid.getChildAt(1).findViewById(R.id.img_adapter_tijiao).performClick();
        Intent toSheet = next(form);
        assertEquals(SelectPicActivity.class.getName(), toSheet.getComponent().getClassName());
        SelectPicActivity sheet = start(SelectPicActivity.class, toSheet);
        // The sheet's pick-photo button leads on to the same folder picker used in
        // pickImagesAndSubmitAnOrder.
        sheet.findViewById(R.id.btn_pick_photo).performClick();
        assertEquals(ImgFileListActivity.class.getName(), next(sheet).getComponent().getClassName());

        // a photo taken with the camera comes back as photo_path and joins the grid
        shadowOf(form).receiveResult(toSheet, Activity.RESULT_OK, new Intent().putExtra("photo_path", paths[2]));
        assertEquals(2, BaseApplication.stringList.size());
        // Only the count and the fact that the added entry names an existing file are checked, not
        // its exact path.
        assertTrue(new File(BaseApplication.stringList.get(1)).isFile());
        TestUtil.waitFor(() -> grid.getChildCount() == 3);
    }

    @Test
    public void submitChecksImagesAgreementDateAndLogin() throws IOException {
        // The checks apply in a fixed order: images, then the terms box, then the date. Each
        // attempt's toast names the first check that fails.
        TiJiaoZiLiaoActivity empty = form();
        empty.findViewById(R.id.img_tijiao).performClick();
        assertEquals("需要您上传图片才能提交", ShadowToast.getTextOfLatestToast());

        TiJiaoZiLiaoActivity form = form(pictures("check" + System.nanoTime(), "a.png"));
        form.findViewById(R.id.img_tijiao).performClick();
        assertEquals("需要您同意服务条款才能提交", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ck_tijiao).performClick();
        form.findViewById(R.id.img_tijiao).performClick();
        assertEquals("希望完成时间不能为空！", ShadowToast.getTextOfLatestToast());

        // the server takes orders from a logged-in user only
        TestUtil.logout();
        // Month 0 is January.
        pickDate(form, 2031, 0, 5);
        form.findViewById(R.id.img_tijiao).performClick();
        TestUtil.waitFor(() -> "无法连接服务器，请重试...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertFalse(form.isFinishing());
    }

    @Test
    public void agreementLinkAndCancelBackToTheThirdTab() throws IOException {
        TiJiaoZiLiaoActivity form = form(pictures("cancel" + System.nanoTime(), "a.png"));
        form.findViewById(R.id.tv_xieyi).performClick();
        assertEquals(UserAgreementActivity.class.getName(), next(form).getComponent().getClassName());

        // a volume key keeps the chosen images
        form.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNull(next(form));
        assertEquals(1, BaseApplication.stringList.size());

        // Cancel returns to HomeActivity with fanhui set to true, clears the shared list and
        // finishes the form. The back key below does the same for a second form.
        form.findViewById(R.id.tv_quxiao).performClick();
        Intent home = next(form);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("fanhui", false));
        assertTrue(BaseApplication.stringList.isEmpty());
        assertTrue(form.isFinishing());

        TiJiaoZiLiaoActivity again = form(pictures("back" + System.nanoTime(), "a.png"));
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(next(again).getBooleanExtra("fanhui", false));
        assertTrue(BaseApplication.stringList.isEmpty());
    }
}
