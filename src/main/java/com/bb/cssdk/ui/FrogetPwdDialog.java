/*
 * Shows a non-cancelable dialog that collects an email address for password recovery and passes a
 * valid one to the LoginHelper supplied at construction. Layout and click handlers are attached in
 * onCreate, so the views exist only once the dialog is first shown. The confirm button checks
 * input in order: empty, a fixed debug address that turns logging on and closes the dialog, then
 * email format.
 */
package com.bb.cssdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.bb.cssdk.R;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.LogUtil;

public class FrogetPwdDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private LoginHelper mLoginCallback;
    private EditText accountEdit;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 状态跟踪
    private int originalOrientation = -1;
    private boolean shouldKeepShowing = true;
    private boolean isHandlingOrientationChange = false;

    // 存储用户输入内容
    private String savedAccount = "";

    /**
     * setCancelable(false) keeps the back key and outside touches from closing it, so closing
     * depends on btn_back or a caller invoking dismiss().
     */
    public FrogetPwdDialog(Context context, LoginHelper loginCallback) {
        super(context, R.style.CustomDialogStyle);
        this.mContext = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        init(loginCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // accountEdit stays null until this runs, so onClick relies on the dialog having been
        // shown.
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void setupDialogWindow() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();

            // 计算适合的对话框尺寸
            float density = getContext().getResources().getDisplayMetrics().density;
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            // 限制最大对话框尺寸
            final int MAX_DIALOG_WIDTH_PX = (int) (400 * density);
            final int MAX_DIALOG_HEIGHT_PX = (int) (400 * density);

            int finalDialogWidth = Math.min(MAX_DIALOG_WIDTH_PX, screenWidth - (int) (40 * density));
            int finalDialogHeight = Math.min(MAX_DIALOG_HEIGHT_PX, screenHeight - (int) (80 * density));

            // 设置布局参数
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = finalDialogHeight;
            window.setLayout(finalDialogWidth, finalDialogHeight);

            // 设置居中显示
            params.gravity = Gravity.CENTER;

            // 设置标志位
            params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            // 设置窗口类型
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;

            window.setAttributes(params);

            // 设置窗口大小，确保布局适应屏幕
            window.setLayout(finalDialogWidth, finalDialogHeight);

            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private void init(LoginHelper loginCallback) {
        mLoginCallback = loginCallback;
    }

    // 保存用户输入内容
    private void saveUserInput() {
        if (accountEdit != null) {
            savedAccount = accountEdit.getText().toString();
        }
        LogUtil.i("已保存忘记密码输入内容 - 邮箱:" + savedAccount);
    }

    // 恢复用户输入内容
    private void restoreUserInput() {
        if (accountEdit != null && !savedAccount.isEmpty()) {
            accountEdit.setText(savedAccount);
        }
        LogUtil.i("已恢复忘记密码输入内容 - 邮箱:" + savedAccount);
    }

    private void initView() {
        setCanceledOnTouchOutside(false);
        accountEdit = findViewById(R.id.edt_email);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        // setFilters replaces any filters already on the field with the single one from CUtil; the
        // email input type gives an email-oriented keyboard.
        accountEdit.setFilters(new InputFilter[]{CUtil.getInstance().getFilter()});

        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    private void setupAutofillListener() {

    }

    @Override
    public void onClick(View view) {
        // Empty input shows a toast and keeps the dialog open. The debug address must match
        // exactly, case included, and is checked before the format check. Only text passing
        // CUtil.checkEmail reaches the callback, untrimmed, exactly as typed.
        if (view.getId() == R.id.btn_sure) {
            String inputText = accountEdit.getText().toString();

            if (TextUtils.isEmpty(inputText)) {
                CUtil.getInstance().showToast(getContext().getString(R.string.please_enter_email_forget));
                return;
            }else if ("logswitch@debug.example".equals(inputText)) {
                // 输入调试邮箱时开启日志
                LogUtil.enableLog();
                CUtil.getInstance().showToast(getContext().getString(R.string.debug_log_enabled));
                dismiss();
                return;
            }

            if (!CUtil.checkEmail(inputText)) {
                CUtil.getInstance().showToast(getContext().getString(R.string.invalid_email_format));
                return;
            }

            // The dialog stays open after handing off the address; closing is left to the
            // callback's owner or btn_back.
            mLoginCallback.onForgetPwd(inputText);
        }
        // A separate if, not else-if; the two ids differ, so at most one branch runs per click.
        if (view.getId() == R.id.btn_back) {
            dismiss();
        }
    }


    @Override
    public void dismiss() {
        shouldKeepShowing = false;
        super.dismiss();
    }

    @Override
    public void cancel() {
        shouldKeepShowing = false;
        super.cancel();
    }
}
