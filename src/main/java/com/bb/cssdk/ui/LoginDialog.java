/*
 * Shows the account dialog and turns clicks into calls on the LoginHelper passed in. onCreate
 * inflates the layout and wires the views, and onClick dispatches by view id. isRegTab, set by
 * showTab, decides whether the shared confirm button checks the login fields or the register
 * fields. isChecked tracks the terms box and gates only registration. The forgot-password link
 * opens FrogetPwdDialog with the same helper, and the two links open CsWebview with strings read
 * from CacheUtil under fixed keys.
 */
package com.bb.cssdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bb.cssdk.R;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.CacheUtil;

/**
 * The login dialog: login and register tabs, guest, forgot password, Facebook, terms box and links.
 * btn_sure logs in on the login tab and registers on the register tab.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    /**
     * Used to fetch strings and cast to Activity for the two links, so the dialog must be built
     * with an Activity context or those clicks throw ClassCastException.
     */
    private Context mContext;
    private LoginHelper mLoginCallback;

    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText regAccountEdit;
    private EditText regPwdEdit;
    private EditText regRePwdEdit;
    private TextView loginTab;
    private TextView regTab;
    private View loginLayout;
    private View regLayout;
    private Button sureBtn;
    private ImageView checkImage;

    /**
     * Starts false, so the confirm button logs in until showTab(true) runs.
     */
    private boolean isRegTab = false;
    /**
     * Starts unchecked for every new dialog, since nothing stores it.
     */
    private boolean isChecked = false;

    public LoginDialog(Context context, LoginHelper loginCallback) {
        super(context, R.style.CustomDialogStyle);
        this.mContext = context;
        this.mLoginCallback = loginCallback;
        // Neither back nor a tap outside closes it; in this class only btn_close, through dismiss,
        // does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView looks up views, so it has to run after setContentView.
        initView();
    }

    private void initView() {
        accountEdit = findViewById(R.id.edit_account);
        pwdEdit = findViewById(R.id.edit_pwd);
        regAccountEdit = findViewById(R.id.edt_reg_account);
        regPwdEdit = findViewById(R.id.edt_reg_pwd);
        regRePwdEdit = findViewById(R.id.edt_reg_repwd);
        loginTab = findViewById(R.id.text_login_tab);
        regTab = findViewById(R.id.text_reg_tab);
        loginLayout = findViewById(R.id.layout_login);
        regLayout = findViewById(R.id.layout_reg);
        sureBtn = findViewById(R.id.btn_sure);
        checkImage = findViewById(R.id.img_check);

        // The login and register account fields share CUtil's filter; the password fields have
        // none.
        accountEdit.setFilters(new InputFilter[]{CUtil.getInstance().getFilter()});
        regAccountEdit.setFilters(new InputFilter[]{CUtil.getInstance().getFilter()});

        loginTab.setOnClickListener(this);
        regTab.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_youke).setOnClickListener(this);
        findViewById(R.id.image_fb).setOnClickListener(this);
        findViewById(R.id.text_forget_pwd).setOnClickListener(this);
        findViewById(R.id.layout_cbx).setOnClickListener(this);
        findViewById(R.id.text_privacy).setOnClickListener(this);
        findViewById(R.id.text_service).setOnClickListener(this);
    }

    /**
     * Switches the panels, swaps the two tab backgrounds and relabels the confirm button together,
     * so the label matches the action onClick will run.
     */
    private void showTab(boolean reg) {
        isRegTab = reg;
        loginLayout.setVisibility(reg ? View.GONE : View.VISIBLE);
        regLayout.setVisibility(reg ? View.VISIBLE : View.GONE);
        loginTab.setBackgroundResource(reg ? R.drawable.selector_dark_gray_round : R.drawable.selector_blue_round);
        regTab.setBackgroundResource(reg ? R.drawable.selector_blue_round : R.drawable.selector_dark_gray_round);
        sureBtn.setText(reg ? R.string.register_tab_text : R.string.login_tab_text);
    }

    private void showToast(int resId) {
        CUtil.getInstance().showToast(mContext.getString(resId));
    }

    private void login() {
        // The account is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String username = accountEdit.getText().toString().trim();
        String password = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.please_enter_email);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.please_enter_password);
            return;
        }
        // Login checks only that both are non-empty; length, email format and the terms box apply
        // only to registration.
        mLoginCallback.onLoginAccount(username, password);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with one toast. For example, a
     * short password with an unchecked box shows only the length message.
     */
    private void register() {
        String username = regAccountEdit.getText().toString().trim();
        String password = regPwdEdit.getText().toString();
        String rePassword = regRePwdEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showToast(R.string.please_enter_email);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.please_enter_password);
            return;
        }
        // Counts untrimmed characters, so six spaces pass this check.
        if (password.length() < 6) {
            showToast(R.string.password_length_error);
            return;
        }
        if (!password.equals(rePassword)) {
            showToast(R.string.password_mismatch_error);
            return;
        }
        if (!CUtil.checkEmail(username)) {
            showToast(R.string.email_format_error);
            return;
        }
        if (!isChecked) {
            showToast(R.string.terms_not_checked_error);
            return;
        }
        mLoginCallback.onRegister(username, password);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_login_tab) {
            showTab(false);
        } else if (id == R.id.text_reg_tab) {
            showTab(true);
        } else if (id == R.id.btn_sure) {
            if (isRegTab) {
                register();
            } else {
                login();
            }
        } else if (id == R.id.btn_youke) {
            mLoginCallback.onYoukeLogin();
        } else if (id == R.id.image_fb) {
            mLoginCallback.onFacebookLogin();
        } else if (id == R.id.text_forget_pwd) {
            // A new dialog on each click; it shares mLoginCallback so its results reach the same
            // helper.
            new FrogetPwdDialog(mContext, mLoginCallback).show();
        } else if (id == R.id.layout_cbx) {
            // Toggles the flag and the image together, so the image always shows isChecked.
            isChecked = !isChecked;
            checkImage.setImageResource(isChecked ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_uncheck);
        } else if (id == R.id.text_privacy) {
            CsWebview.show((Activity) mContext, CacheUtil.getString("privacyPolicyHtml"));
        } else if (id == R.id.text_service) {
            CsWebview.show((Activity) mContext, CacheUtil.getString("userProtectHtml"));
        } else if (id == R.id.btn_close) {
            dismiss();
        }
    }
}
