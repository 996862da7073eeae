/*
 * Exercises the two login screens against the test server. LoginActivity is tested with
 * remember-password, auto-login and the daily points dialog; LoginsActivity with its saved
 * credentials and links. Each test starts logged out and registers a fresh phone where it needs a
 * real account. It drives the views through Accounts and checks the BaseApplication statics and
 * the SharedPreferences the screens write.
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

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soldedor.fm086.ForgetPasswordActivity;
import com.soldedor.fm086.LoginActivity;
import com.soldedor.fm086.LoginsActivity;
import com.soldedor.fm086.R;
import com.soldedor.fm086.RegisterActivity;
import com.soldedor.fm086.TestUtil;
import com.soldedor.fm086.WelecomeActivity;
import com.soldedor.fm086.base.BaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void loggedOut() {
        TestUtil.logout();
    }

    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void loginRemembersForAutoLoginAndShowsTheDailyPointsDialog() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "gangyu88");
        // left by a company user logged in before: region, business model and company type
        BaseApplication.userProvince = 1;
        BaseApplication.userModel = 1;
        BaseApplication.accountType = 1;

        // Login must reset these to 0 for the new user, which the assertions below check.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.username, phone);
        type(login, R.id.userpassword, "gangyu88");
        ((CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(true);
        // Remember-password is on by default, and the saved pass asserted below depends on it.
        assertTrue(((CheckBox) login.findViewById(R.id.cb_rememberpass)).isChecked());
        click(login, R.id.btn_login);

        // The daily points dialog is the first dialog that is not a progress dialog; by the time
        // it shows, login has finished.
        AlertDialog dialog = Accounts.waitForDialog();
        assertTrue(BaseApplication.loggedIn);
        assertEquals(phone, BaseApplication.userMobile);
        assertEquals(0, BaseApplication.userProvince);
        assertEquals(0, BaseApplication.userModel);
        assertEquals(0, BaseApplication.accountType);
        assertEquals("登录成功", Accounts.toast());
        SharedPreferences saved = prefs("login");
        assertTrue(saved.getBoolean("autoLogin", false));
        assertEquals(phone, saved.getString("name", ""));
        // With remember-password and auto-login on, the name and the plain password are saved
        // under login.
        assertEquals("gangyu88", saved.getString("pass", ""));

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // Ticking the dialog's checkbox before confirming stores Notishi, and confirming finishes
        // the login screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(login::isFinishing);
        assertTrue(prefs("qiandao").getBoolean("Notishi", false));

        // The next start logs in again from the saved name and password.
        TestUtil.logout();
        // The welcome screen logs in again on its own from the prefs saved above, with no typing.
        start(WelecomeActivity.class);
        TestUtil.waitFor(() -> BaseApplication.loggedIn);
        assertEquals(phone, BaseApplication.userMobile);
    }

    @Test
    public void dontShowAgainAndSecondLoginOfTheDayFinishWithoutTheDialog() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "gangyu88");
        for (int i = 0; i < 2; i++) {
            // first pass: today's first login, but "don't show again" is set; second: no points message
            prefs("qiandao").edit().putBoolean("Notishi", i == 0).commit();
            TestUtil.logout();
            // Forgets earlier dialogs, so the check below sees only this pass's dialogs.
            ShadowAlertDialog.reset();
            LoginActivity login = start(LoginActivity.class);
            type(login, R.id.username, phone);
            type(login, R.id.userpassword, "gangyu88");
            click(login, R.id.btn_login);
            TestUtil.waitFor(login::isFinishing);
            assertTrue(BaseApplication.loggedIn);
            // Only the progress dialog was shown; any other dialog would be the latest one.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        }
    }

    @Test
    public void loginChecksEmptyFieldsAndShowsTheServersMessageForAWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        // Empty fields are rejected locally with an error on the field, before any request is
        // sent.
        click(login, R.id.btn_login);
        assertEquals("用户名不能为空", error(login, R.id.username));

        type(login, R.id.username, "13800000001");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", error(login, R.id.userpassword));

        type(login, R.id.userpassword, "wrong-pass");
        click(login, R.id.btn_login);
        // The wrong-password message comes from the server reply and shows as a toast, while the
        // screen stays open.
        Accounts.waitForToast("用户名或密码错误");
        assertFalse(BaseApplication.loggedIn);
        assertFalse(login.isFinishing());
        // remember-password unchecked: nothing to prefill at the next start
        assertFalse(prefs("login").getBoolean("rememberPass", true));
    }

    @Test
    public void loginsSavesTheUserAndPrefillsTheNextTime() {
        String phone = Accounts.newPhone();
        Accounts.register(phone, "moLaiShi9");

        // LoginsActivity reports problems as toasts rather than field errors.
        LoginsActivity logins = start(LoginsActivity.class);
        type(logins, R.id.editLogin, phone);
        type(logins, R.id.editPassword, "moLaiShi9");
        EditText password = logins.findViewById(R.id.editPassword);
        ((CheckBox) logins.findViewById(R.id.chBoxShowPassword)).setChecked(true);
        // The show-password checkbox swaps the transformation: checked shows plain text, and
        // unchecked masks it again.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) logins.findViewById(R.id.chBoxShowPassword)).setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(logins, R.id.btnLogin);

        TestUtil.waitFor(logins::isFinishing);
        assertEquals("登录成功", Accounts.toast());
        assertTrue(BaseApplication.loggedIn);
        // This screen stores its state in the UserInfo prefs, separate from LoginActivity's login
        // prefs.
        assertTrue(prefs("UserInfo").getBoolean("islogin", false));
        assertEquals(phone, prefs("UserInfo").getString("mobile", ""));

        LoginsActivity again = start(LoginsActivity.class);
        // A second start prefills both fields from what the first login saved.
        assertEquals(phone, text(again, R.id.editLogin));
        assertEquals("moLaiShi9", text(again, R.id.editPassword));
        click(again, R.id.txtForgetPassword);
        // Each link's start is checked right after its click, before the next click records
        // another start.
        follow(again, ForgetPasswordActivity.class);
        click(again, R.id.txtRegister);
        follow(again, RegisterActivity.class);
    }

    @Test
    public void loginsChecksEmptyFieldsAndShowsTheServersMessage() {
        // Clears the saved name and password, so nothing is prefilled and the empty-field checks
        // run.
        BaseApplication.namePwEditor.clear().commit();
        LoginsActivity logins = start(LoginsActivity.class);
        click(logins, R.id.btnLogin);
        assertEquals("请输入用户名", Accounts.toast());
        type(logins, R.id.editLogin, "13800000001");
        click(logins, R.id.btnLogin);
        // Each empty field has its own toast, checked in order: the name first, then the password.
        assertEquals("请输入密码", Accounts.toast());

        type(logins, R.id.editPassword, "654321");
        click(logins, R.id.btnLogin);
        // The message comes from the server's reply, and the user stays logged out.
        Accounts.waitForToast("用户名或密码错误");
        assertFalse(BaseApplication.loggedIn);
    }
}
