/*
 * Exercises the two registration screens: RegistActivity opened from LoginActivity and
 * RegisterActivity opened from LoginsActivity. Success tests send a code to a fresh phone, read it
 * back through Accounts.smsCode and register. They then check that the user ends up logged in with
 * the new phone stored. Failure tests fill fields one at a time so each click trips the next
 * check, and read field errors with error or toasts with Accounts.toast. For a registered phone
 * they follow the offered popup to the login screen.
 */
package com.soldedor.fm086.account;

import static com.soldedor.fm086.account.Accounts.click;
import static com.soldedor.fm086.account.Accounts.error;
import static com.soldedor.fm086.account.Accounts.follow;
import static com.soldedor.fm086.account.Accounts.start;
import static com.soldedor.fm086.account.Accounts.text;
import static com.soldedor.fm086.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.PopupWindow;

import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.LoginsActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RegistActivity;
import com.soldedor.fm086.RegisterActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Registering logs the user in through static state, so every test starts from a cleared
     * login.
     */
    @Before
    public void loggedOut() {
        TestUtil.logout();
    }

    @Test
    public void registFromLoginGetsACodeAndRegistersLoggedIn() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_regist);
        RegistActivity regist = follow(login, RegistActivity.class);
        // Opening registration from LoginActivity also closes the login screen.
        assertTrue(login.isFinishing());

        String phone = Accounts.newPhone();
        type(regist, R.id.et_enter_telnum, phone);
        click(regist, R.id.btn_get_checknum);
        Accounts.waitForToast("验证码已发送");
        // The countdown suffix shows the code request was accepted; the exact seconds vary, so
        // only the ending is compared.
        TestUtil.waitFor(() -> text(regist, R.id.btn_get_checknum).endsWith("秒后可再次发送"));

        type(regist, R.id.et_enter_checknum, Accounts.smsCode(phone));
        type(regist, R.id.et_enter_pass, "gaolv123");
        type(regist, R.id.et_confirm_pass, "gaolv123");
        click(regist, R.id.btn_regist);
        TestUtil.waitFor(regist::isFinishing);
        assertEquals("恭喜您，注册成功", Accounts.toast());
        // Success logs the new user in and keeps the phone in memory.
        assertTrue(BaseApplication.loggedIn);
        assertEquals(phone, BaseApplication.userMobile);
    }

    @Test
    public void registChecksPhonePasswordConfirmationAndCode() {
        RegistActivity regist = start(RegistActivity.class);
        click(regist, R.id.btn_get_checknum);
        assertEquals("手机号码不能为空", error(regist, R.id.et_enter_telnum));
        // A malformed number fails the format check, which is reported on the phone field rather
        // than as a toast.
        type(regist, R.id.et_enter_telnum, "2380000000");
        click(regist, R.id.btn_get_checknum);
        assertEquals("请正确输入手机号码", error(regist, R.id.et_enter_telnum));

        type(regist, R.id.et_enter_telnum, Accounts.newPhone());
        // With only a phone filled, registering stops at the code field first.
        click(regist, R.id.btn_regist);
        assertEquals("请输入验证码", error(regist, R.id.et_enter_checknum));
        type(regist, R.id.et_enter_checknum, "000000");
        // A five-character password is under the 6 to 15 range given in the error text.
        type(regist, R.id.et_enter_pass, "12345");
        click(regist, R.id.btn_regist);
        assertEquals("密码不能为空，且密码长度在6-15个字符之间", error(regist, R.id.et_enter_pass));
        type(regist, R.id.et_enter_pass, "123456");
        type(regist, R.id.et_confirm_pass, "123457");
        click(regist, R.id.btn_regist);
        assertEquals("两次密码不一致", error(regist, R.id.et_confirm_pass));

        // With all local checks passed, the wrong code is refused by the server, leaving the user
        // logged out and the screen open.
        type(regist, R.id.et_confirm_pass, "123456");
        click(regist, R.id.btn_regist);
        Accounts.waitForToast("验证码错误");
        assertFalse(BaseApplication.loggedIn);
        assertFalse(regist.isFinishing());
    }

    @Test
    public void registerFromLoginsGetsACodeAndSavesTheNewUser() {
        LoginsActivity logins = start(LoginsActivity.class);
        click(logins, R.id.txtRegister);
        RegisterActivity register = follow(logins, RegisterActivity.class);

        String phone = Accounts.newPhone();
        type(register, R.id.editPhoneNumber, phone);
        click(register, R.id.txtGetVerificationcCode);
        TestUtil.waitFor(() -> text(register, R.id.txtGetVerificationcCode).endsWith("秒后重试"));
        type(register, R.id.editVerificationcode, Accounts.smsCode(phone));
        type(register, R.id.editPassword, "naihuo2024");
        click(register, R.id.btnRegister);

        TestUtil.waitFor(register::isFinishing);
        assertEquals("注册成功", Accounts.toast());
        assertTrue(BaseApplication.loggedIn);
        // The phone must also be persisted under mobile in the UserInfo preferences.
        assertEquals(phone, RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo",
                Context.MODE_PRIVATE).getString("mobile", ""));
    }

    @Test
    public void registerChecksFieldsAndOffersLoginForARegisteredPhone() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.txtGetVerificationcCode);
        assertEquals("请输入手机号", Accounts.toast());
        // A seven-digit number is refused locally with an immediate toast.
        type(register, R.id.editPhoneNumber, "1380000");
        click(register, R.id.txtGetVerificationcCode);
        assertEquals("请输入正确的手机号", Accounts.toast());
        // The register button has its own checks, code first and then password, and they run while
        // the short phone is still in the field.
        click(register, R.id.btnRegister);
        assertEquals("请输入验证码", Accounts.toast());
        type(register, R.id.editVerificationcode, "123456");
        click(register, R.id.btnRegister);
        assertEquals("请输入密码", Accounts.toast());

        // A registered phone gets no code. Instead the screen shows a popup, found through the
        // application shadow once it appears, whose login link opens LoginsActivity.
        type(register, R.id.editPhoneNumber, "13800000001");
        click(register, R.id.txtGetVerificationcCode);
        TestUtil.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.txtLogin).performClick();
        follow(register, LoginsActivity.class);
    }
}
