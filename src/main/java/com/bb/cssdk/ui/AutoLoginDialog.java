/*
 * Shows a full-screen notice dialog with a transparent background, a message, a progress bar and
 * an optional change-account button. The text setter and the two hide flags only matter if they
 * are called before the dialog is first created, because onCreate applies them once through
 * initView. By default the progress bar is visible and the button is hidden. Pressing the button
 * dismisses the dialog, cancels the auto-login timer through CoreManager and shows the login
 * callback that LoginManager holds.
 */
package com.bb.cssdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bb.cssdk.CoreManager;
import com.bb.cssdk.R;
import com.bb.cssdk.manager.LoginManager;

/**
 * 自动登录提示对话框
 */
public class AutoLoginDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Button changeAccountBtn;
    private LoginHelper mLoginCallback;

    private TextView noticeText;
    private String text;
    /**
     * False by default, so the progress bar shows unless setHideLoading(true) is called before
     * creation.
     */
    private boolean isHideLoading = false;
    /**
     * True by default, so the change-account button stays hidden unless it is enabled before
     * creation.
     */
    private boolean isHideChangeBtn = true;
    private EditText accountEdit;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHideLoading(boolean hideLoading) {
        isHideLoading = hideLoading;
    }

    public void setHideChangeBtn(boolean hideChangeBtn) {
        isHideChangeBtn = hideChangeBtn;
    }

    public AutoLoginDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dailog_auto_login);
        Window window = getWindow();
        if (null != window) {
            // MATCH_PARENT in both directions together with the transparent background lets the
            // layout fill the whole screen.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            //设置Dailog背景为透明
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        initView();
    }

    private void init(LoginHelper loginCallback) {
        this.mLoginCallback = loginCallback;
    }

    private void initView() {
        changeAccountBtn = findViewById(R.id.btn_change_account);
        changeAccountBtn.setOnClickListener(this);
        noticeText = findViewById(R.id.text_notice);
        // A null text shows as an empty label, because TextView treats null as "".
        noticeText.setText(text);


        if (isHideLoading) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }

        if (isHideChangeBtn) {
            changeAccountBtn.setVisibility(View.GONE);
        } else {
            changeAccountBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the change-account button is handled. The dialog closes first, then the timer is
        // cancelled, then the login callback is shown; getmLoginCallBack() must return non-null
        // here.
        if (v.getId() == R.id.btn_change_account) {
            dismiss();
            CoreManager.getCoreManager().cancelAutoLoginTimer();
            LoginManager.getInstance().getmLoginCallBack().show();


        }
    }
}
