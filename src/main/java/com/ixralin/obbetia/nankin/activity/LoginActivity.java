/*
 * Runs phone-number login, registration and captcha-based password reset on one screen by
 * switching among stacked layouts. The check helpers copy trimmed field text into the shared
 * fields mobile, pwd and codes, and the account and login calls then read those fields, so a check
 * must run before each request. The index field records which of the login, forget and reset
 * panels the login tab shows. The auth field records which captcha button asked for a code.
 * Results come back through mAccountListener and mLoginListener, which change panels, start
 * countdowns, save credentials or open MainActivity.
 */
package com.ixralin.obbetia.nankin.activity;

import android.Manifest;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseEasyPermissionsActivity;
import com.ixralin.obbetia.nankin.config.IConstants;
import com.ixralin.obbetia.nankin.util.CheckTools;
import com.obbetia.API;
import com.obbetia.core.Account;
import com.obbetia.iot.account.AccountOperateInterface;
import com.obbetia.iot.account.AccountOperateListener;
import com.obbetia.iot.account.AccountOperateType;
import com.obbetia.login.LoginManagerInterface;
import com.obbetia.login.LoginManagerListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseEasyPermissionsActivity {
    @ViewInject(R.id.logo_img)
    ImageView logoImg;
    @ViewInject(R.id.login_layout)
    LinearLayout loginLayout;
    @ViewInject(R.id.mobile_login_edit)
    EditText mobileLoginEdit;
    @ViewInject(R.id.pwd_login_edit)
    EditText pwdLoginEdit;
    @ViewInject(R.id.forget_text)
    TextView forgetText;
    @ViewInject(R.id.register_layout)
    LinearLayout registerLayout;
    @ViewInject(R.id.mobile_reg_edit)
    EditText mobileRegEdit;
    @ViewInject(R.id.pwd_reg_edit)
    EditText pwdRegEdit;
    @ViewInject(R.id.codes_reg_edit)
    EditText codesRegEdit;
    @ViewInject(R.id.get_codes_reg_text)
    TextView getCodesRegText;
    @ViewInject(R.id.register_button)
    Button registerButton;
    @ViewInject(R.id.register_radio)
    RadioButton registerRadio;
    @ViewInject(R.id.reset_layout)
    LinearLayout resetLayout;
    @ViewInject(R.id.forget_layout)
    LinearLayout forgetLayout;
    @ViewInject(R.id.mobile_forget_edit)
    EditText mobileForgetEdit;
    @ViewInject(R.id.codes_forget_edit)
    EditText codesForgetEdit;
    @ViewInject(R.id.get_codes_forget_text)
    TextView get_codesForgetText;
    @ViewInject(R.id.new_pwd_edit)
    EditText newPwdEdit;
    @ViewInject(R.id.pwd_again_edit)
    EditText pwdAgainEdit;
    @ViewInject(R.id.commit_button)
    Button commitButton;
    @ViewInject(R.id.agree_reg_text)
    TextView agreeRegText;
    @ViewInject(R.id.agreement_reg_text)
    TextView agreementRegText;
    @ViewInject(R.id.group_radio)
    RadioGroup groupRadio;
    @ViewInject(R.id.login_radio)
    RadioButton loginRadio;
    @ViewInject(R.id.login_button)
    Button loginButton;
    @ViewInject(R.id.mobile_login_text)
    TextView mobileLoginText;
    @ViewInject(R.id.pwd_login_text)
    TextView pwdLoginText;
    @ViewInject(R.id.mobile_reg_text)
    TextView mobileRegText;
    @ViewInject(R.id.pwd_reg_text)
    TextView pwdRegText;
    @ViewInject(R.id.codes_reg_text)
    TextView codesRegText;
    @ViewInject(R.id.pwd_again_text)
    TextView pwdAgainText;
    @ViewInject(R.id.out_layout)
    LinearLayout outLayout;
    @ViewInject(R.id.mobile_forget_text)
    TextView mobileForgetText;
    @ViewInject(R.id.content_layout)
    FrameLayout contentLayout;
    @ViewInject(R.id.new_pwd_text)
    TextView newPwdText;
    @ViewInject(R.id.back_forget_text)
    TextView backForgetText;
    @ViewInject(R.id.agree_layout)
    LinearLayout agreeLayout;
    @ViewInject(R.id.back_reset_text)
    TextView backResetText;
    @ViewInject(R.id.next_button)
    Button nextButton;
    /**
     * Both handles are obtained in initView, and every click handler and the login method go
     * through them.
     */
    AccountOperateInterface mAccountOperate;
    LoginManagerInterface mLoginManager;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    long exitTime = 0;
    /**
     * 0 means the login panel, 1 the forget panel and 2 the reset panel; the radio listener reads
     * it to pick which panel the login tab reveals.
     */
    int index = 0;
    /**
     * Set by checkMobile, checkPwd and checkCodes as a side effect; the commit button sends mobile
     * and codes as they were last set, normally by the Next button on the forget panel.
     */
    String mobile;
    String pwd;
    String codes;
    String newPwd;
    String againPwd;
    /**
     * 0 means no captcha request is pending, 1 means the register button asked and 2 means the
     * forget button asked; both listener callbacks reset it to 0.
     */
    int auth = 0;
    /**
     * Kept so onDestroy can cancel every countdown still running.
     */
    private final List<CountDownTimer> timers = new ArrayList<>();
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the insertion only when the inserted text is exactly a space,
            // backslash or double quote; returning null keeps the input as typed, so a longer
            // pasted string is kept whole.
            if (source.toString().equals(" ") || source.toString().equals("\\") || source.toString().equals("\""))
                return "";
            return null;
        }
    };

    AccountOperateListener mAccountListener = new AccountOperateListener() {
        @Override
        public void onAccountOperateOK(AccountOperateType type, Account account) {
            // The progress dialog is closed before the branch on type, so it closes for every
            // operation.
            cancelProgressDialog();
            // After registering, the number moves to the login field and loginRadio is checked,
            // which fires the radio listener to show the panel chosen by index; the register
            // fields are then cleared.
            if (type == AccountOperateType.Register) {
                showMsg("注册成功");
                mobileLoginEdit.setText(mobile);
                // Places the cursor after the number; mobile is set here because checkMobile ran
                // before the request was sent.
                mobileLoginEdit.setSelection(mobile.length());
                loginRadio.setChecked(true);
                mobileRegEdit.setText("");
                pwdRegEdit.setText("");
                codesRegEdit.setText("");
            } else if (type == AccountOperateType.RequireCaptcha) {
                showMsg("验证码发送成功，请注意查收短信");
                // Starts the 60-second countdown on whichever button made the request; if auth is
                // 0, no countdown starts.
                if (auth == 1) {
                    startTimer(getCodesRegText);
                } else if (auth == 2) {
                    startTimer(get_codesForgetText);
                }
                auth = 0;
            } else if (type == AccountOperateType.ResetPassword) {
                showMsg("密码已重置");
                // Returns to the login panel with the new number filled in, clears both reset
                // panels, and saves the number with an empty password.
                index = 0;
                setLayoutVisibility(loginLayout);
                loginRadio.setText(R.string.login);
                mobileLoginEdit.setText(mobile);
                mobileLoginEdit.setSelection(mobile.length());
                pwdLoginEdit.setText("");
                mobileForgetEdit.setText("");
                codesForgetEdit.setText("");
                newPwdEdit.setText("");
                pwdAgainEdit.setText("");
                saveLoginUserConfig(mobile, "");
            } else if (type == AccountOperateType.ValidateCaptcha) {
                showMsg("验证码正确");
                // Index 2 makes later tab switches reopen the reset panel rather than the login
                // panel.
                index = 2;
                setLayoutVisibility(resetLayout);
                loginRadio.setText(R.string.login_reset);
            }
        }

        @Override
        public void onAccountOperateFail(AccountOperateType type, int errorCode, String message) {
            // Clearing auth means a later captcha success cannot start a countdown for a request
            // that failed.
            auth = 0;
            cancelProgressDialog();
            // These two error codes go to goLoginActivity instead of showing the error.
            if (errorCode == 20008 || errorCode == 200008) {
                goLoginActivity();
            } else {
                showErrMsg(errorCode, message);
            }
        }
    };
    /**
     * Registered only for one attempt: login() adds it and onFinish removes it.
     */
    LoginManagerListener mLoginListener = new LoginManagerListener() {
        @Override
        public void onAccount(boolean bFirst, Account account) {
            // Only the first account delivery acts; calls with bFirst false are ignored.
            if (bFirst) {
                showMsg("登录成功");
                // Saves the trimmed text now in the login fields, which equals mobile and pwd
                // unless the fields were edited while the request was pending.
                saveLoginUserConfig(mobileLoginEdit.getText().toString().trim(), pwdLoginEdit.getText().toString().trim());
                getLibApplication().setAccount(account);
                getLibApplication().getPushRegister().registerPush();
                // These global flags are read elsewhere; autoLogin, for one, refuses to run while
                // IsLoginExpired is true.
                IConstants.IsLogin = true;
                IConstants.IsLoginExpired = false;
                goActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onFail(int errorCode, String message) {
            // Marks the session as not logged in after showing the server error.
            cancelProgressDialog();
            showErrMsg(errorCode, message);
            IConstants.IsLogin = false;
        }

        @Override
        public void onFinish() {
            // Pairs with addListener in login(), so each new attempt registers the listener
            // afresh.
            mLoginManager.removeListener(mLoginListener);
            cancelProgressDialog();
        }

        @Override
        public boolean onRequireLoginScan(String s) {
            return false;
        }
    };

    /**
     * Fills the login fields with the saved credentials and gets the account and login handles. On
     * first start without storage permission, autoLogin is postponed until onPermissionsGranted
     * reports request code 100; in every other case it runs at once.
     */
    @Override
    public void initView() {
        mobileLoginEdit.setText(getUserName());
        pwdLoginEdit.setText(getUserPwd());
        // Moves each cursor to the end of the prefilled text.
        mobileLoginEdit.setSelection(mobileLoginEdit.getText().toString().trim().length());
        pwdLoginEdit.setSelection(pwdLoginEdit.getText().toString().trim().length());
        mAccountOperate = API.getAccountOperate(this, mAccountListener);
        mLoginManager = API.getLoginManager(this);
        if (getLibApplication().isFirstStart()) {
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                EasyPermissions.requestPermissions(this, "该应用需要获取读写内存权限!", 100, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                autoLogin();
            }

        } else {
            autoLogin();
        }
    }

    /**
     * Applies the same character filter to every input, then wires the tab switch between the
     * login and register sides.
     */
    @Override
    public void addEvent() {
        mobileLoginEdit.setFilters(new InputFilter[]{filter});
        pwdLoginEdit.setFilters(new InputFilter[]{filter});
        mobileRegEdit.setFilters(new InputFilter[]{filter});
        pwdRegEdit.setFilters(new InputFilter[]{filter});
        codesRegEdit.setFilters(new InputFilter[]{filter});
        mobileForgetEdit.setFilters(new InputFilter[]{filter});
        codesForgetEdit.setFilters(new InputFilter[]{filter});
        newPwdEdit.setFilters(new InputFilter[]{filter});
        pwdAgainEdit.setFilters(new InputFilter[]{filter});
        groupRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The login tab shows the panel stored in index and hides registration; the
                // register tab hides all three login-side panels and shows registerLayout.
                if (checkedId == loginRadio.getId()) {
                    if (index == 0) {
                        setLayoutVisibility(loginLayout);
                    } else if (index == 1) {
                        setLayoutVisibility(forgetLayout);
                    } else if (index == 2) {
                        setLayoutVisibility(resetLayout);
                    }
                    registerLayout.setVisibility(View.GONE);
                } else if (checkedId == registerRadio.getId()) {
                    setLayoutVisibility(null);
                    registerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * xUtils routes clicks on each listed id here; each case checks its own inputs before sending
     * anything.
     */
    @Event(value = {R.id.agreement_reg_text, R.id.back_reset_text, R.id.forget_text, R.id.register_button, R.id.login_button, R.id.get_codes_reg_text, R.id.get_codes_forget_text, R.id.commit_button, R.id.next_button, R.id.back_forget_text}, type = View.OnClickListener.class)
    private void onEventClick(View v) {
        switch (v.getId()) {
            case R.id.back_forget_text:
                // Back from forget to login: index 0 and the forget inputs cleared.
                index = 0;
                setLayoutVisibility(loginLayout);
                loginRadio.setText(R.string.login);
                mobileForgetEdit.setText("");
                codesForgetEdit.setText("");
                break;
            case R.id.back_reset_text://上一步***********************

                // Back from reset to forget: index 1, with the new-password fields cleared but the
                // phone and captcha kept.
                index = 1;
                setLayoutVisibility(forgetLayout);
                loginRadio.setText(R.string.login_forget);
                newPwdEdit.setText("");
                pwdAgainEdit.setText("");
                break;
            case R.id.next_button://下一步***********************
                // The two checks store mobile and codes, which the commit button later sends with
                // the new password.
                if (!checkMobile(mobileForgetEdit)) {
                    return;
                }
                if (!checkCodes(codesForgetEdit)) {
                    return;
                }
                showProgressDialog("正在检测验证码");
                // On success the account listener moves to the reset panel and sets index to 2.
                mAccountOperate.validateCaptcha(mobile, codes, AccountOperateType.ResetPassword);
                break;
            case R.id.commit_button://提交密码**********************
                if (!IConstants.isNetWorkConnected) {
                    showMsg(R.string.check_network);
                    return;
                }
                // Both entries are trimmed and compared; the 6-16 length check runs on newPwd
                // only, which is enough because they must match. For example, "abc12" (5
                // characters) is rejected, and "abc123" passes.
                newPwd = newPwdEdit.getText().toString().trim();
                againPwd = pwdAgainEdit.getText().toString().trim();
                if (newPwd.equals("")) {
                    showMsg("请输入新密码");
                    return;
                }
                if (againPwd.equals("")) {
                    showMsg("请再次输入新密码");
                    return;
                }
                if (!newPwd.equals(againPwd)) {
                    showMsg("密码不一致");
                    return;
                }
                if (newPwd.length() < 6 || newPwd.length() > 16) {
                    showMsg("密码格式错误,长度为6-16位字符");
                    return;
                }

                showProgressDialog("正在重置密码");

                // Does not call the check helpers again; it sends mobile and codes as last stored.
                mAccountOperate.resetPassword(mobile, newPwd, codes);
                break;
            case R.id.forget_text://忘记密码**********************
                // Index 1 makes the login tab keep showing the forget panel until the user goes
                // back or the reset finishes.
                index = 1;
                setLayoutVisibility(forgetLayout);
                loginRadio.setText(R.string.login_forget);
                break;
            case R.id.register_button://注册*************************

                // The checks run in order and stop at the first failure, so mobile, pwd and codes
                // are set only as far as the checks reached.
                if (!IConstants.isNetWorkConnected) {
                    showMsg(R.string.check_network);
                    return;
                }
                if (!checkMobile(mobileRegEdit)) {
                    return;
                }
                if (!checkPwd(pwdRegEdit)) {
                    return;
                }
                if (!checkCodes(codesRegEdit)) {
                    return;
                }
                showProgressDialog("正在注册");

                mAccountOperate.registerByPhone(mobile, pwd, codes, mobile);
                break;
            case R.id.login_button://登录********************************
                login();
                break;
            case R.id.agreement_reg_text:
                goActivity(LicenseAgreementActivity.class);
                break;
            case R.id.get_codes_reg_text://注册获取验证码********************************
            {
                if (!IConstants.isNetWorkConnected) {
                    showMsg(R.string.check_network);
                    return;
                }
                if (!checkMobile(mobileRegEdit)) {
                    return;
                }

                // Set before the request so the success callback knows to start the countdown on
                // the register button.
                auth = 1;
                showProgressDialog("正在发送验证码");

                mAccountOperate.requireCaptcha(mobile, AccountOperateType.Register);

            }
            break;
            case R.id.get_codes_forget_text://忘记密码获取验证码********************************
            {
                if (!IConstants.isNetWorkConnected) {
                    showMsg(R.string.check_network);
                    return;
                }
                if (!checkMobile(mobileForgetEdit)) {
                    return;
                }
                // Marks the forget button as the one that started the countdown.
                auth = 2;
                showProgressDialog("正在发送验证码");

                mAccountOperate.requireCaptcha(mobile, AccountOperateType.ResetPassword);

            }
            break;
        }
    }


    /**
     * Checks the network, then the number and password, which also stores mobile and pwd for the
     * login call.
     */
    private void login() {
        if (!IConstants.isNetWorkConnected) {
            showMsg(R.string.check_network);
            return;
        }


        if (!checkMobile(mobileLoginEdit)) {
            return;
        }
        if (!checkPwd(pwdLoginEdit)) {
            return;
        }

        // Added before login so the callbacks for this attempt reach it.
        mLoginManager.addListener(mLoginListener);
        showProgressDialog("正在登录");

        mLoginManager.login(mobile, pwd);
        // Clears the registration and reset inputs once the request is sent, whatever its outcome.
        mobileRegEdit.setText("");
        pwdRegEdit.setText("");
        codesRegEdit.setText("");
        mobileForgetEdit.setText("");
        codesForgetEdit.setText("");
        newPwdEdit.setText("");
        pwdAgainEdit.setText("");
    }

    /**
     * 开启倒计时
     */
    private void startTimer(final TextView textView) {
        // Counts down 60000 ms in 1000 ms ticks. Each tick disables the button and shows the whole
        // seconds left; for example, 42300 ms left becomes 42 plus the seconds suffix through
        // integer division. onFinish makes the button clickable again and restores its label.
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                textView.setClickable(false);
                textView.setText(millisUntilFinished / 1000 + getString(R.string.seconds));
            }

            @Override
            public void onFinish() {
                textView.setClickable(true);
                textView.setText(R.string.login_get_codes);
            }
        };
        // Recorded so onDestroy can cancel it.
        timers.add(timer);
        timer.start();
    }

    /**
     * 验证手机
     */
    private boolean checkMobile(EditText editText) {
        // mobile is overwritten even when the check fails. An empty value and a value rejected by
        // CheckTools.isMobileNO get different messages.
        mobile = editText.getText().toString().trim();
        if (mobile.equals("")) {
            showMsg("请输入手机号");
            return false;
        }
        if (!CheckTools.isMobileNO(mobile)) {
            showMsg("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * 校验密码
     */
    private boolean checkPwd(EditText editText) {
        // Length is counted after trimming, so "  abc123  " becomes "abc123" and passes with 6
        // characters; 17 or more characters fail.
        pwd = editText.getText().toString().trim();
        if (pwd.equals("")) {
            showMsg("请输入密码");
            return false;
        }
        if (pwd.length() < 6 || pwd.length() > 16) {
            showMsg("密码格式错误,长度为6-16位字符");
            return false;
        }
        return true;
    }

    /**
     * 验证码
     */
    private boolean checkCodes(EditText editText) {
        // Only emptiness is checked; the server judges the code itself.
        codes = editText.getText().toString().trim();
        if (codes.equals("")) {
            showMsg("请输入验证码");
            return false;
        }
        return true;
    }

    /**
     * 设置布局的显示
     */
    private void setLayoutVisibility(LinearLayout layout) {
        // Hides all three login-side panels, then shows the one given. Null leaves all of them
        // hidden, which the register tab uses; registerLayout is not touched here.
        loginLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.GONE);
        forgetLayout.setVisibility(View.GONE);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 2000 ms exits. For example, presses at t and t+1500 exit,
            // while a press at t+2500 shows the hint again and restarts the window.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                showMsg(getString(R.string.press_again_the_back_button_to_exit_the_program));
                exitTime = System.currentTimeMillis();
            } else {
                // Brings the home screen forward and then ends the process.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                System.exit(0);
            }
            // Consumes every back press so the base class never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void isNetWorkConnected(boolean checked) {
        // Only the lost-connection case shows a message.
        if (!checked) {
            showMsg(R.string.check_network);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 100 matches the request made in initView, so autoLogin runs once storage access is
        // granted.
        if (requestCode == 100) {
            autoLogin();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 100) {
            // Opens the app settings dialog only when a permission was permanently denied;
            // otherwise nothing happens and autoLogin does not run.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(this).build().show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops every countdown so no tick touches the views after the activity is destroyed.
        for (CountDownTimer t : timers) {
            t.cancel();
        }
        timers.clear();
        super.onDestroy();
    }

    private void autoLogin() {
        // Needs a non-empty saved name and password and IsLoginExpired set to false. It does not
        // contact the login service; it registers push and opens MainActivity directly.
        if (getUserName() != null && !"".equals(getUserName()) && getUserPwd() != null && !"".equals(getUserPwd()) && !IConstants.IsLoginExpired) {
            getLibApplication().getPushRegister().registerPush();
            goActivity(MainActivity.class);
        }
    }
}
