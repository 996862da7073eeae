/*
 * Drives the app's password screens under Robolectric through the Accounts helpers. It covers find
 * and reset from LoginActivity, forget from LoginsActivity, change from BasicInformationActivity,
 * and ModifyPasswordActivity. Each success test registers or logs in a fresh phone from
 * Accounts.newPhone, walks the screens with type, click and follow, and reads the SMS code back
 * with Accounts.smsCode. It then proves the new password by logging in again until
 * BaseApplication.loggedIn turns true. The failure tests fill fields in a fixed order so each
 * click trips the next validation, then assert the toast or field error it shows.
 */
package com.soldedor.fm086.account;

import static com.soldedor.fm086.account.Accounts.click;
import static com.soldedor.fm086.account.Accounts.error;
import static com.soldedor.fm086.account.Accounts.follow;
import static com.soldedor.fm086.account.Accounts.start;
import static com.soldedor.fm086.account.Accounts.text;
import static com.soldedor.fm086.account.Accounts.type;
import static com.soldedor.fm086.account.Accounts.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soldedor.fm086.BasicInformationActivity;
import com.soldedor.fm086.ChangePasswordActivity;
import com.soldedor.fm086.FindPasswordActivity;
import com.soldedor.fm086.ForgetPasswordActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.LoginsActivity;
import com.soldedor.fm086.ModifyPasswordActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.ResetPassActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;
import com.soldedor.fm086.utils.Md5;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * BaseApplication keeps the login in static fields, which would otherwise carry over from the
     * previous test, so every test starts from TestUtil.logout.
     */
    @Before
    public void loggedOut() {
        TestUtil.logout();
    }

    /**
     * Fills both fields of an already started LoginActivity and presses login without waiting, so
     * callers wait on BaseApplication.loggedIn or a toast themselves.
     */
    private static void logIn(LoginActivity login, String name, String password) {
        type(login, R.id.username, name);
        type(login, R.id.userpassword, password);
        click(login, R.id.btn_login);
    }

    @Test
    public void findPasswordFromLoginSetsTheNewPasswordAndClearsTheLoginField() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "old12345");
        LoginActivity login = start(LoginActivity.class);
        // The password typed here is only there to be wiped: after the reset the test waits for
        // this same field to become empty.
        type(login, R.id.userpassword, "old12345");
        click(login, R.id.findpass);
        FindPasswordActivity find = follow(login, FindPasswordActivity.class);

        type(find, R.id.et_tel, phone);
        click(find, R.id.btn_get_checknum);
        waitForToast("验证码已发送");
        // Once the code is sent the button becomes a countdown, and only its suffix is checked
        // because the remaining seconds vary.
        assertTrue(text(find, R.id.btn_get_checknum).endsWith("秒后可再次发送"));
        type(find, R.id.et_enter_checknum, Accounts.smsCode(phone));
        click(find, R.id.btn_next);
        // Moving on to the reset screen finishes the find screen, so waiting on isFinishing makes
        // the follow below see the started ResetPassActivity.
        TestUtil.waitFor(find::isFinishing);

        ResetPassActivity reset = follow(find, ResetPassActivity.class);
        type(reset, R.id.et_newpassword, "new54321");
        type(reset, R.id.et_confirmnewpass, "new54321");
        click(reset, R.id.btn_confirm);
        TestUtil.waitFor(reset::isFinishing);
        assertEquals("密码重置成功", Accounts.toast());
        // The original LoginActivity stays alive under the finished screens and clears its
        // password field after the reset. Logging in through that same instance proves the new
        // password works.
        TestUtil.waitFor(() -> text(login, R.id.userpassword).isEmpty());

        logIn(login, phone, "new54321");
        TestUtil.waitFor(() -> BaseApplication.loggedIn);
    }

    @Test
    public void findAndResetCheckPhoneCodeAndBothPasswords() {
        FindPasswordActivity find = start(FindPasswordActivity.class);
        click(find, R.id.btn_get_checknum);
        // The empty phone is caught before any request and reported as an error on the field
        // itself. The unregistered phone needs a server answer, hence waitForToast.
        assertEquals("请填写手机号", error(find, R.id.et_tel));
        type(find, R.id.et_tel, Accounts.newPhone());
        click(find, R.id.btn_get_checknum);
        waitForToast("该手机号未注册");

        // This is the phone the other tests treat as registered, paired with a wrong code: the
        // server refuses it and no next activity is started.
        type(find, R.id.et_tel, "13800000001");
        type(find, R.id.et_enter_checknum, "000000");
        click(find, R.id.btn_next);
        waitForToast("验证码错误");
        assertNull(shadowOf(find).getNextStartedActivity());
        // The call link only opens a dialog, which waitForDialog waits for.
        click(find, R.id.tv_make_call);
        Accounts.waitForDialog();

        // ResetPassActivity is built directly with tel and checkCode extras, so its own checks run
        // without going through the find screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPassActivity.class)
                .putExtra("tel", "13800000001").putExtra("checkCode", "000000");
        ResetPassActivity reset = Robolectric.buildActivity(ResetPassActivity.class, intent).setup().get();
        // An empty password and a mismatched pair are rejected at once with a toast. Only the
        // matching pair reaches the server, which refuses the wrong code and leaves the screen
        // open.
        click(reset, R.id.btn_confirm);
        assertEquals("密码不能为空", Accounts.toast());
        type(reset, R.id.et_newpassword, "abc123");
        type(reset, R.id.et_confirmnewpass, "abc124");
        click(reset, R.id.btn_confirm);
        assertEquals("两次输入的密码不一致", Accounts.toast());
        type(reset, R.id.et_confirmnewpass, "abc123");
        click(reset, R.id.btn_confirm);
        waitForToast("验证码错误");
        assertFalse(reset.isFinishing());
    }

    @Test
    public void forgetPasswordFromLoginsSetsTheNewPassword() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "old12345");
        LoginsActivity logins = start(LoginsActivity.class);
        click(logins, R.id.txtForgetPassword);
        ForgetPasswordActivity forget = follow(logins, ForgetPasswordActivity.class);

        type(forget, R.id.editPhoneNumber, phone);
        click(forget, R.id.txtGetVerificationcCode);
        // This screen's countdown ends in 秒后重试 instead; waiting for it means the code request has
        // gone out before smsCode is read.
        TestUtil.waitFor(() -> text(forget, R.id.txtGetVerificationcCode).endsWith("秒后重试"));
        type(forget, R.id.editVerificationcode, Accounts.smsCode(phone));
        // The forget screen takes the new password once, with no confirmation field.
        type(forget, R.id.editPassword, "new7654");
        click(forget, R.id.btnSave);
        TestUtil.waitFor(forget::isFinishing);
        assertEquals("密码修改成功", Accounts.toast());

        // The LoginsActivity started above is still alive, so logging in through it with the new
        // password proves the change.
        type(logins, R.id.editLogin, phone);
        type(logins, R.id.editPassword, "new7654");
        click(logins, R.id.btnLogin);
        TestUtil.waitFor(() -> BaseApplication.loggedIn);
    }

    @Test
    public void forgetPasswordChecksEmptyFieldsUnknownPhoneAndCode() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        // Each click adds one more field, so the checks fire in order: phone, code, then new
        // password. Only the unregistered phone needs a server reply.
        click(forget, R.id.txtGetVerificationcCode);
        assertEquals("请输入手机号", Accounts.toast());
        type(forget, R.id.editPhoneNumber, Accounts.newPhone());
        click(forget, R.id.txtGetVerificationcCode);
        waitForToast("该手机号未注册");
        click(forget, R.id.btnSave);
        assertEquals("请输入验证码", Accounts.toast());
        type(forget, R.id.editVerificationcode, "000000");
        click(forget, R.id.btnSave);
        assertEquals("请输入新密码", Accounts.toast());
        // With a registered phone and code 000000 every local check passes, so the wrong-code
        // toast comes from the server and the screen must stay open.
        type(forget, R.id.editPhoneNumber, "13800000001");
        type(forget, R.id.editPassword, "abc123");
        click(forget, R.id.btnSave);
        waitForToast("验证码错误");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changePasswordFromBasicInformationIsTheNextLoginsPassword() {
        // loginNewUser returns the fresh phone, which is used below to log in again.
        String phone = Accounts.loginNewUser("old12345");
        BasicInformationActivity info = start(BasicInformationActivity.class);
        click(info, R.id.relativeLayoutChangePassword);
        ChangePasswordActivity change = follow(info, ChangePasswordActivity.class);
        type(change, R.id.editPassword, "old12345");
        type(change, R.id.editNewPassword, "new99999");
        type(change, R.id.editNewPasswordQueRen, "new99999");
        click(change, R.id.btnSave);
        TestUtil.waitFor(change::isFinishing);
        assertEquals("密码修改成功", Accounts.toast());
        // BaseApplication.userRcode holds the MD5 of the current password, so after the change it
        // must equal the hash of the new one.
        assertEquals(Md5.md5("new99999"), BaseApplication.userRcode);

        // Logging out first makes the next login start from a fresh LoginActivity instead of the
        // session still held in memory.
        TestUtil.logout();
        logIn(start(LoginActivity.class), phone, "new99999");
        TestUtil.waitFor(() -> BaseApplication.loggedIn);
    }

    @Test
    public void changePasswordChecksEmptyFieldsConfirmationAndTheOldPassword() {
        Accounts.loginNewUser("old12345");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // Each row holds the old password, the new one, the confirmation and the expected toast.
        // Rows are ordered so each passes every earlier check: empty old, empty new, empty
        // confirmation, new equal to old, mismatch, and finally a wrong old password. All three
        // fields are retyped each time, so values left from the previous row never matter.
        String[][] steps = {
                {"", "", "", "请输入原密码"},
                {"old12345", "", "", "请输入新密码"},
                {"old12345", "new1", "", "请再次输入新密码"},
                {"old12345", "old12345", "old12345", "新密码不能与原密码相同"},
                {"old12345", "new1", "new2", "两次输入的密码不一致"},
                {"wrong999", "new1", "new1", "原密码错误"}};
        for (String[] s : steps) {
            type(change, R.id.editPassword, s[0]);
            type(change, R.id.editNewPassword, s[1]);
            type(change, R.id.editNewPasswordQueRen, s[2]);
            click(change, R.id.btnSave);
            assertEquals(s[3], Accounts.toast());
        }
        // None of the rejected saves may close the screen.
        assertFalse(change.isFinishing());
    }

    @Test
    public void modifyPasswordNeedsALoginAndTheRightOldPassword() {
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
        // Saving while logged out opens LoginActivity instead of saving.
        click(modify, R.id.btn_save);
        follow(modify, LoginActivity.class);

        // After logging in, the same screen instance is reused. A wrong old password is refused
        // through a server reply, then the right one succeeds and updates userRcode.
        Accounts.loginNewUser("old12345");
        type(modify, R.id.et_oldpass, "wrong999");
        type(modify, R.id.et_newpass, "new88888");
        click(modify, R.id.btn_save);
        waitForToast("原密码错误");
        type(modify, R.id.et_oldpass, "old12345");
        click(modify, R.id.btn_save);
        waitForToast("密码修改成功");
        assertEquals(Md5.md5("new88888"), BaseApplication.userRcode);
    }
}
