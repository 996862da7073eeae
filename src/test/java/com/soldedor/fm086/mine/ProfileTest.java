/*
 * Robolectric tests for the profile screens. They cover the personal and company editors, the
 * wheel pickers for address, business mode and company type, avatar picking and upload, and the
 * older MyBaseInfoActivity and CompanyBaseInfoActivity screens. pick() drives every picker: the
 * host's click yields the request Intent, the picker is built from it, a callback makes the
 * choice, and the picker's result code and Intent go back to the host as the system would return
 * them. Much of the state sits in static BaseApplication fields, such as userType, userProvince
 * and userLogo. The tests set these before building a screen and read them after a save. Each test
 * starts with the stored address picks cleared and the seeded user logged in. Afterwards it writes
 * the seed's personal fields back, because other test classes read them.
 */
package com.soldedor.fm086.mine;

import static com.soldedor.fm086.mine.MineTabTest.clickStarts;
import static com.soldedor.fm086.mine.MineTabTest.open;
import static com.soldedor.fm086.mine.MineTabTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldedor.fm086.BasicInfoComActivity;
import com.soldedor.fm086.BasicInfoPersonActivity;
import com.soldedor.fm086.BasicInformationActivity;
import com.soldedor.fm086.CompanyBaseInfoActivity;
import com.soldedor.fm086.MyBaseInfoActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.SelectAddressActivity;
import com.soldedor.fm086.SelectModeAvtivity;
import com.soldedor.fm086.SelectPicActivity;
import com.soldedor.fm086.SelectTypeActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.three.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The profile screens: personal and company profile, their pickers, the avatar, and the older profile screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The application context, used for shared preferences and the cache directory.
     */
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // "AddressID" holds the address picks made on this device. Clearing it makes each screen
        // start from what the server returns, not from an earlier test's picks.
        app.getSharedPreferences("AddressID", Context.MODE_PRIVATE).edit().clear().commit();
        TestUtil.loginSeededUser();
    }

    /** The seeded user is shared with other tests: put its profile back as the seed has it, through the app. */
    @After
    public void restoreSeededProfile() {
        // The test logs in again first, because a test may have logged out; the older-profile test
        // does. Because save() waits for the screen to finish, the restored values are on the
        // server before the next test runs.
        TestUtil.loginSeededUser();
        BasicInfoPersonActivity person = Robolectric.buildActivity(BasicInfoPersonActivity.class).setup().get();
        type(person, R.id.editName, "王工");
        type(person, R.id.editMail, "wang@example.com");
        type(person, R.id.editWeiXin, "wanggong");
        type(person, R.id.editCom, "郑州耐火材料有限公司");
        save(person, R.id.btnPersonSave);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A save button finishes its screen only after the save succeeds. Waiting on isFinishing turns
     * the asynchronous save into a blocking step, and a save that never succeeds stalls inside
     * waitFor.
     */
    private static void save(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestUtil.waitFor(activity::isFinishing);
    }

    /** The account menu's "basic info" entry, for a personal (1) or company (2) account. */
    private <T extends Activity> T profileScreen(int userType, Class<T> screen) {
        // userType is static and decides which screen the menu's entry opens. open() from
        // MineTabTest clicks the entry, checks the started class and builds that screen.
        BaseApplication.userType = userType;
        BasicInformationActivity menu = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();
        return open(menu, R.id.relativeLayoutBasicInfo, screen);
    }

    private File photo() throws Exception {
        // Writes a real 40x40 JPEG to the cache directory, so the picker and upload code receive a
        // file that decodes. Each call overwrites the same file.
        File file = new File(app.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Opens a picker for result from host, lets pick() choose on it, and hands its result back to host. */
    private <T extends Activity> void pick(Activity host, int id, Class<T> picker, java.util.function.Consumer<T> pick) {
        // Checking the target before building from the Intent catches a click that opens the wrong
        // picker.
        Intent request = clickStarts(host, id);
        assertEquals(picker.getName(), request.getComponent().getClassName());
        T sheet = Robolectric.buildActivity(picker, request).setup().get();
        pick.accept(sheet);
        // A choice must finish the picker. Only then are its result code and Intent handed to the
        // host's onActivityResult through receiveResult.
        assertTrue(sheet.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
    }

    private void address(Activity host, int province, int city, int county) {
        // The arguments are wheel positions, not region ids. For example, 5, 1, 3 becomes
        // 河南省郑州市金水区, with province 410000 and county 410105 once saved.
        pick(host, R.id.txtDiQuNr, SelectAddressActivity.class, sheet -> {
            ((WheelView) sheet.findViewById(R.id.wvProvince)).setCurrentItem(province);
            ((WheelView) sheet.findViewById(R.id.wvCity)).setCurrentItem(city);
            ((WheelView) sheet.findViewById(R.id.wvCountry)).setCurrentItem(county);
            sheet.findViewById(R.id.txtFinish).performClick();
        });
    }

    private void wheel(Activity host, int id, Class<? extends Activity> picker, int wheel, int done, int item) {
        // For single-wheel pickers: the test turns the given wheel to item, then taps that
        // picker's done button.
        pick(host, id, picker, sheet -> {
            ((WheelView) sheet.findViewById(wheel)).setCurrentItem(item);
            sheet.findViewById(done).performClick();
        });
    }

    @Test
    public void personalProfileIsEditedAndSaved() {
        BasicInfoPersonActivity person = profileScreen(1, BasicInfoPersonActivity.class);
        // The mobile field shows the seeded account's number.
        assertEquals("13800000001", text(person, R.id.txtUserNr));
        // nanoTime makes the mail new on every run, so reading it back proves that this save
        // reached the server and that no earlier value is showing. The WeChat id is derived from
        // the mail's hash, so it changes too.
        String mail = "wang" + System.nanoTime() + "@example.com";
        type(person, R.id.editMail, mail);
        type(person, R.id.editWeiXin, "wx" + mail.hashCode());
        type(person, R.id.editCom, "洛阳耐材研究院");
        save(person, R.id.btnPersonSave);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // A second screen loads afresh. The name was not typed over, so it must still be the
        // seed's.
        BasicInfoPersonActivity again = profileScreen(1, BasicInfoPersonActivity.class);
        assertEquals(mail, text(again, R.id.editMail));
        assertEquals("wx" + mail.hashCode(), text(again, R.id.editWeiXin));
        assertEquals("洛阳耐材研究院", text(again, R.id.editCom));
        assertEquals("王工", text(again, R.id.editName));
    }

    @Test
    public void avatarIsPickedUploadedAndShown() throws Exception {
        BasicInfoPersonActivity person = profileScreen(1, BasicInfoPersonActivity.class);
        ImageView avatar = person.findViewById(R.id.imgHead);
        // The current drawable is kept so the wait below can tell when the uploaded avatar
        // replaces it.
        Drawable before = avatar.getDrawable();
        File photo = photo();
        pick(person, R.id.imgHead, SelectPicActivity.class, sheet -> {
            // On the sheet, the pick-photo button starts ACTION_PICK. The album's answer is a file
            // Uri of the generated JPEG. The sheet then finishes, and its result goes back to the
            // person screen, which uploads the image.
            sheet.findViewById(R.id.btn_pick_photo).performClick();
            Intent album = shadowOf(sheet).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, album.getAction());
            shadowOf(sheet).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        });
        TestUtil.waitFor(() -> avatar.getDrawable() != before);
        // After the upload, userLogo holds the server's avatar address for id=1, followed by
        // further query parameters.
        assertTrue(BaseApplication.userLogo.startsWith("http://www.portal.example/upload/avatar?id=1&"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoSheetKeepsTheCameraShotAcrossARecreateAndClosesOnAnEmptyPick() {
        // The camera path needs mounted external storage, so ShadowEnvironment reports it as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<SelectPicActivity> sheet = Robolectric.buildActivity(SelectPicActivity.class).setup();
        sheet.get().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(sheet.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // recreate() destroys the sheet and builds a new one while the camera Intent is
        // outstanding. The camera result arrives with no data Intent, so the file path can only
        // come from the rebuilt sheet's own saved state. The result must still carry a photo_path
        // that ends in .jpg.
        sheet.recreate(); // the system took the screen down while the camera was open
        shadowOf(sheet.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(sheet.get()).getResultCode());
        assertTrue(shadowOf(sheet.get()).getResultIntent().getStringExtra("photo_path").endsWith(".jpg"));

        // The static pickingAvatar flag is set before the picker is built, putting it in the mode
        // the avatar screen uses.
        BasicInfoPersonActivity.pickingAvatar = true;
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class).setup().get();
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent album = shadowOf(picker).getNextStartedActivity();
        // The content resolver answers with a cursor that has DATA and ORIENTATION columns but no
        // rows, so the picked content Uri resolves to no file. The sheet must still close that
        // cursor, finish, and toast that the chosen file is not valid.
        RoboCursor none = new RoboCursor();
        none.setColumnNames(java.util.Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION));
        none.setResults(new Object[0][]);
        shadowOf(picker.getContentResolver()).setCursor(none);
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/photo/9")));
        assertTrue(picker.isFinishing());
        assertTrue(none.getCloseWasCalled());
        assertEquals("选择图片文件不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void companyProfileIsPickedAndSaved() {
        BasicInfoComActivity company = profileScreen(2, BasicInfoComActivity.class);
        // Wheel positions 5, 1, 3 show 河南省郑州市金水区. Mode item 2 is 经商贸易 and type item 2 is 制品企业.
        // After the save, province and county ids 410000 and 410105 are in BaseApplication.
        address(company, 5, 1, 3);
        assertEquals("河南省郑州市金水区", text(company, R.id.txtDiQuNr));
        wheel(company, R.id.txtModelNr, SelectModeAvtivity.class, R.id.wvMode, R.id.txtFinishMode, 2);
        assertEquals("经商贸易", text(company, R.id.txtModelNr));
        wheel(company, R.id.txtComTypeNr, SelectTypeActivity.class, R.id.wvType, R.id.txtFinishType, 2);
        assertEquals("制品企业", text(company, R.id.txtComTypeNr));
        type(company, R.id.editAddress, "金水路18号");
        save(company, R.id.btnComSave);
        assertEquals(410000, BaseApplication.userProvince);
        assertEquals(410105, BaseApplication.userCounty);

        // another device (no picks stored): the labels come from what the server keeps
        app.getSharedPreferences("AddressID", Context.MODE_PRIVATE).edit().clear().commit();
        // With no stored picks, the fresh screen can only rebuild these labels from the ids and
        // address that the save put on the server.
        BasicInfoComActivity again = Robolectric.buildActivity(BasicInfoComActivity.class).setup().get();
        assertEquals("河南省郑州市金水区", text(again, R.id.txtDiQuNr));
        assertEquals("经商贸易", text(again, R.id.txtModelNr));
        assertEquals("制品企业", text(again, R.id.txtComTypeNr));
        assertEquals("金水路18号", text(again, R.id.editAddress));
    }

    @Test
    public void addressWheelsDependOnTheLevelAbove() {
        BasicInfoComActivity company = Robolectric.buildActivity(BasicInfoComActivity.class).setup().get();
        pick(company, R.id.txtDiQuNr, SelectAddressActivity.class, sheet -> {
            WheelView province = sheet.findViewById(R.id.wvProvince);
            WheelView city = sheet.findViewById(R.id.wvCity);
            WheelView county = sheet.findViewById(R.id.wvCountry);
            // Province 2, city 2 and county 4 are chosen first. Moving the province to 3 must
            // reset city and county to 0, the 全部 entry at the head of each list. City 3 under
            // province 3 is 辽宁省营口市, with ids 210000 and 210800. The county stays at 全部, so its id
            // is 0 and the text has no county part.
            province.setCurrentItem(2);
            city.setCurrentItem(2);
            county.setCurrentItem(4);
            province.setCurrentItem(3); // another province: its cities, from the first ("全部")
            assertEquals(0, city.getCurrentItem());
            assertEquals(0, county.getCurrentItem());
            city.setCurrentItem(3);
            sheet.findViewById(R.id.txtFinish).performClick();
            // The result is read inside the callback, after the sheet finishes but before pick()
            // hands it to the host.
            Intent result = shadowOf(sheet).getResultIntent();
            assertEquals("辽宁省营口市", result.getStringExtra("ADDRESS"));
            assertEquals(210000, result.getIntExtra("ProvinceId", -1));
            assertEquals(210800, result.getIntExtra("CityId", -1));
            assertEquals(0, result.getIntExtra("CountyId", -1));
        });
        assertEquals("辽宁省营口市", text(company, R.id.txtDiQuNr));
        // With all three wheels at 0, every level is 全部 and the label collapses to the single word
        // 全部.
        address(company, 0, 0, 0);
        assertEquals("全部", text(company, R.id.txtDiQuNr));
    }

    @Test
    public void newPicksReplaceEarlierOnesAndLabelsReadTheirOwnPick() {
        BasicInfoComActivity first = Robolectric.buildActivity(BasicInfoComActivity.class).setup().get();
        // The first visit picks address 5, 2, 1 and type item 3, then saves. City id 410300 shows
        // that the address pick reached BaseApplication.
        address(first, 5, 2, 1);
        wheel(first, R.id.txtComTypeNr, SelectTypeActivity.class, R.id.wvType, R.id.txtFinishType, 3);
        save(first, R.id.btnComSave);
        assertEquals(410300, BaseApplication.userCity);

        // a later visit starts from the stored picks; what is picked now is what is saved
        BasicInfoComActivity second = Robolectric.buildActivity(BasicInfoComActivity.class).setup().get();
        // The second screen loads the first visit's stored picks, but the new picks must win.
        // Address 1, 1, 2 gives province 110000 and county 110102, and type item 5 gives
        // accountType 5.
        address(second, 1, 1, 2);
        wheel(second, R.id.txtComTypeNr, SelectTypeActivity.class, R.id.wvType, R.id.txtFinishType, 5);
        save(second, R.id.btnComSave);
        assertEquals(110000, BaseApplication.userProvince);
        assertEquals(110102, BaseApplication.userCounty);
        assertEquals(5, BaseApplication.accountType);

        // a type is stored but no mode: the mode label is the server's mode, not the first entry
        BaseApplication.userModel = 3;
        BasicInfoComActivity third = Robolectric.buildActivity(BasicInfoComActivity.class).setup().get();
        assertEquals("商业服务", text(third, R.id.txtModelNr));
        assertEquals("钢铁企业", text(third, R.id.txtComTypeNr));
    }

    @Test
    public void olderProfileScreenSavesUploadsAndLogsOut() throws Exception {
        // The screen reads the static userType when it is built, so it is set first.
        BaseApplication.userType = 1;
        MyBaseInfoActivity screen = Robolectric.buildActivity(MyBaseInfoActivity.class).setup().get();
        assertEquals("13800000001", text(screen, R.id.et_tel));
        assertEquals("王工", text(screen, R.id.et_name));
        // nanoTime keeps the WeChat id new on every run, so BaseApplication.userWeixin can only
        // match if this save updated it.
        type(screen, R.id.et_weixinhao, "wg" + System.nanoTime());
        type(screen, R.id.et_citiaolaiyuan, "耐材之窗");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("修改成功", waitForToast());
        assertEquals(text(screen, R.id.et_weixinhao), BaseApplication.userWeixin);
        // Besides going to the server, the source field is stored in the "laiyuan" preferences
        // under CTLY.
        assertEquals("耐材之窗", app.getSharedPreferences("laiyuan", 0).getString("CTLY", ""));

        // A tap on the head image opens SelectPicActivity. The test supplies its result directly,
        // as a photo_path to a generated JPEG, and the screen uploads that file.
        Intent request = clickStarts(screen, R.id.ll_HeadImage);
        assertEquals(SelectPicActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("photo_path", photo().getAbsolutePath()));
        assertEquals("头像上传成功", waitForToast());
        // After the upload, userLogo must carry the current logoTimeStamp as its t parameter.
        assertTrue(BaseApplication.userLogo.contains("?t=" + BaseApplication.logoTimeStamp));

        // Logout asks for confirmation first. The positive button logs out, and idling the main
        // looper runs the work it posted. Only then are loggedIn, the stored islogin flag and the
        // screen's finish checked.
        screen.findViewById(R.id.btn_logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BaseApplication.loggedIn);
        assertFalse(BaseApplication.userPrefs.getBoolean("islogin", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void companyBaseInfoShowsTheMobileAndSaves() {
        // The screen reads the phone from the logged-in seeded user, so setUp's login is all it
        // needs.
        CompanyBaseInfoActivity screen = Robolectric.buildActivity(CompanyBaseInfoActivity.class).setup().get();
        assertEquals("13800000001", text(screen, R.id.et_tel));
        type(screen, R.id.et_name, "巩义耐火材料厂");
        // The save waits for the screen to finish. By then the toast has shown and
        // BaseApplication.companyName holds the new name.
        save(screen, R.id.btn_save);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("巩义耐火材料厂", BaseApplication.companyName);
    }
}
