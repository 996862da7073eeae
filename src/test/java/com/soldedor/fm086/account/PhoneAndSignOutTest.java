/*
 * Covers changing the phone number and the two account-ending actions on BasicInformationActivity:
 * signing out and deleting the account. Tests log in a fresh user with Accounts.loginNewUser,
 * drive the screens with the Accounts helpers, and check both the screen result and the static
 * BaseApplication fields. Confirmation dialogs are accepted through confirm. The main looper is
 * idled or advanced by hand so that posted work and the code countdown actually run.
 */
package com.soldedor.fm086.account;

import static com.soldedor.fm086.account.Accounts.click;
import static com.soldedor.fm086.account.Accounts.follow;
import static com.soldedor.fm086.account.Accounts.start;
import static com.soldedor.fm086.account.Accounts.text;
import static com.soldedor.fm086.account.Accounts.type;
import static com.soldedor.fm086.account.Accounts.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.PopupWindow;

import com.soldedor.fm086.BasicInformationActivity;
import com.soldedor.fm086.ChangePhotoNumActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.LoginsActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneAndSignOutTest {

    @Before
    public void loggedOut() {
        TestUtil.logout();
    }

    /**
     * Starts a new LoginActivity each time, so it works after the earlier screens have closed;
     * waiting for the result is left to the caller.
     */
    private static void logIn(String name, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, name);
        type(login, R.id.userpassword, password);
        click(login, R.id.btn_login);
    }

    /**
     * Clicks a row that asks for confirmation and presses the dialog's positive button. It then
     * idles the main looper so whatever the button posted runs before the caller's asserts.
     */
    private static void confirm(BasicInformationActivity info, int row) {
        click(info, row);
        Accounts.waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePhoneFromBasicInformationMakesTheNewPhoneTheLoginName() {
        Accounts.loginNewUser("guizhuan1");
        BasicInformationActivity info = start(BasicInformationActivity.class);
        click(info, R.id.relativeLayoutChangePhone);
        ChangePhotoNumActivity change = follow(info, ChangePhotoNumActivity.class);

        String phone = Accounts.newPhone();
        type(change, R.id.editNewPhoneNumber, phone);
        click(change, R.id.txtGetVerificationcCode);
        TestUtil.waitFor(() -> text(change, R.id.txtGetVerificationcCode).endsWith("秒后重试"));
        // Advancing the main looper's clock by 61 seconds runs out the countdown, so the button
        // returns to its idle label. This only holds while the countdown lasts no longer than
        // that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", text(change, R.id.txtGetVerificationcCode));

        type(change, R.id.editVerificationcode, Accounts.smsCode(phone));
        type(change, R.id.editLoginPassword, "guizhuan1");
        click(change, R.id.btnSave);
        TestUtil.waitFor(change::isFinishing);
        assertEquals("保存成功", Accounts.toast());
        // The in-memory mobile number must already follow the change before logging out.
        assertEquals(phone, BaseApplication.userMobile);

        TestUtil.logout();
        // After logout, logging in with the new phone and the unchanged password must succeed.
        logIn(phone, "guizhuan1");
        TestUtil.waitFor(() -> BaseApplication.loggedIn);
    }

    @Test
    public void changePhoneChecksFieldsPasswordTakenPhoneAndLogin() {
        Accounts.loginNewUser("guizhuan1");
        ChangePhotoNumActivity change = start(ChangePhotoNumActivity.class);
        // Each click has one more field filled, so the checks fire in order: phone for a code,
        // then password, new phone and code. With all four filled, the wrong password is reported.
        click(change, R.id.txtGetVerificationcCode);
        assertEquals("请输入手机号", Accounts.toast());
        click(change, R.id.btnSave);
        assertEquals("请输入原密码", Accounts.toast());
        type(change, R.id.editLoginPassword, "wrong999");
        click(change, R.id.btnSave);
        assertEquals("请输入新手机号", Accounts.toast());
        type(change, R.id.editNewPhoneNumber, "13800000001");
        click(change, R.id.btnSave);
        assertEquals("请输入验证码", Accounts.toast());
        type(change, R.id.editVerificationcode, "000000");
        click(change, R.id.btnSave);
        assertEquals("登录密码错误", Accounts.toast());

        // A code request for a phone that is already registered is refused by the server.
        click(change, R.id.txtGetVerificationcCode);
        waitForToast("该手机号已注册，请直接登录");

        // the server no longer knows this login: it answers ErrorCode 1, the screen offers to log in
        BaseApplication.userId = -1;
        // With the right password, the save now reaches the server under the unknown user id. The
        // popup is fetched from the application shadow once it appears, and its login link must
        // open LoginsActivity.
        type(change, R.id.editLoginPassword, "guizhuan1");
        click(change, R.id.btnSave);
        TestUtil.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.txtLogin).performClick();
        follow(change, LoginsActivity.class);
    }

    @Test
    public void signOutLeavesTheNextStartLoggedOut() {
        Accounts.loginNewUser("guizhuan1");
        BasicInformationActivity info = start(BasicInformationActivity.class);
        // Confirming the sign-out row closes the screen and clears the in-memory login.
        confirm(info, R.id.btnInforSave);
        assertTrue(info.isFinishing());
        assertFalse(BaseApplication.loggedIn);

        // Reloading from preferences shows that the sign-out was persisted as well, so a later
        // start would not restore the login.
        BaseApplication.instance.loadUserFromPrefs();
        assertFalse(BaseApplication.loggedIn);
    }

    @Test
    public void deletingTheAccountLogsOutForgetsItsPasswordAndItsLoginNoLongerWorks() {
        String phone = Accounts.loginNewUser("guizhuan1");
        // A remembered password is seeded in both places: PassWord in BaseApplication's
        // name/password prefs, and autoLogin, name and pass in the login prefs.
        BaseApplication.namePwEditor.putString("PassWord", "guizhuan1").commit();
        SharedPreferences remembered = RuntimeEnvironment.getApplication().getSharedPreferences("login", 0);
        remembered.edit().putBoolean("autoLogin", true).putString("name", phone).putString("pass", "guizhuan1").commit();
        BasicInformationActivity info = start(BasicInformationActivity.class);
        confirm(info, R.id.relativeLayoutZhuXiao);
        TestUtil.waitFor(info::isFinishing);
        assertFalse(BaseApplication.loggedIn);
        // Joining both stored passwords checks in one assertion that both are empty. The default
        // of true in getBoolean means a missing autoLogin key also fails.
        assertEquals("", remembered.getString("pass", "") + BaseApplication.namePwPrefs.getString("PassWord", ""));
        assertFalse(remembered.getBoolean("autoLogin", true));

        // The deleted account's phone and password must now be refused.
        logIn(phone, "guizhuan1");
        waitForToast("用户名或密码错误");
    }
}
