/*
 * Shows a non-cancelable dialog with email and password fields, a bind button and a back button,
 * all looked up by resource name through ResourceUtil. The static show and showBind entry points
 * behave the same: each dismisses the instance held in currentDialog, creates a new one, runs init
 * and then show. That keeps at most one tracked dialog open. The bind button trims both inputs,
 * checks them with checkInput and passes them to LoginHelper.onRegister without closing the
 * dialog. The back button and dismissCurrent close it and clear the static reference.
 */
package com.bb.cssdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bb.cssdk.utils.ResourceUtil;

/**
 * 用于游客首次注册页面
 */
public class AccountCenterDialog {

    /**
     * Null before init and after dismiss; getString and showError check it and do nothing useful
     * once it is null.
     */
    private Dialog mDialog;
    private LoginHelper mLoginCallback;
    private EditText regAccountEdit;
    private EditText regPwdEdit;

    // 静态变量保存当前显示的Dialog实例，避免重复显示
    private static AccountCenterDialog currentDialog;

    public static void show(Activity activity, LoginHelper loginCallback) {
        // 如果已有Dialog显示，先关闭它
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = new AccountCenterDialog();
        currentDialog.init(activity, loginCallback);
        currentDialog.show();

    }

    public static void showBind(Activity activity, LoginHelper loginCallback) {
        // 如果已有Dialog显示，先关闭它
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        currentDialog = new AccountCenterDialog();
        currentDialog.init(activity, loginCallback);
        currentDialog.show();
    }

    private void init(Activity activity, LoginHelper loginCallback) {
        this.mLoginCallback = loginCallback;
        mDialog = new Dialog(activity);
        mDialog.setCanceledOnTouchOutside(false);
        // With both cancel options off, neither the back key nor an outside touch closes the
        // dialog; only the back button or the dismiss methods do.
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        if (null != window) {
            // 平移布局，避免被键盘遮挡
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            // 窗口外的触摸事件交给后面的窗口处理
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Touches outside still pass through because of FLAG_NOT_TOUCH_MODAL, but the windows
            // behind are dimmed.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // 清除全屏标志
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Each looked-up name must resolve to a view in this layout, because the listener calls
        // below use the results without a null check.
        View dialogView = inflater.inflate(ResourceUtil.getLayoutId(activity, "dialog_account_center"), null);

        regAccountEdit = dialogView.findViewById(ResourceUtil.getId(activity, "email_edit"));
        regPwdEdit = dialogView.findViewById(ResourceUtil.getId(activity, "password_edit"));

        Button regBtn = dialogView.findViewById(ResourceUtil.getId(activity, "bind_button"));
        Button backBtn = dialogView.findViewById(ResourceUtil.getId(activity, "back_button"));

        // 输入框获得焦点时弹出软键盘
        regAccountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        regPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // 注册按钮点击事件
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = regAccountEdit.getText().toString().trim();
                String password = regPwdEdit.getText().toString().trim();

                // checkInput has already shown a toast for the first failing rule. With a null
                // callback only a console message is printed and the dialog stays open.
                if (checkInput(username, password)) {
                    if (mLoginCallback != null) {
                        mLoginCallback.onRegister(username, password);
                        return;
                    }
                    System.out.println("mLoginCallback 为空！");
                }
            }
        });

        // 返回按钮点击事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static reference is cleared too, so the closed dialog's views are not kept.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                currentDialog = null;
            }
        });

        mDialog.setContentView(dialogView);

        // 设置Dialog的宽高
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            float density = activity.getResources().getDisplayMetrics().density;
            // Sizes are 400×350 dp converted to pixels and truncated by the cast: density 2.0
            // gives 800×700 px, density 1.5 gives 600×525 px.
            layoutParams.width = (int) (400 * density);
            layoutParams.height = (int) (350 * density);
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Rules are checked in order and stop at the first failure: email non-empty, password
     * non-empty, then password at least 6 characters after trimming. For example, "abc12" fails
     * only the third rule. The email format is not checked.
     */
    private boolean checkInput(String username, String password) {
        if (TextUtils.isEmpty(username)) {
            showError(getString("email_empty_error"));
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showError(getString("password_empty_error"));
            return false;
        }

        if (password.length() < 6) {
            showError(getString("password_length_error"));
            return false;
        }

        return true;
    }

    /**
     * Returns "" when the dialog is gone or the name has no string resource (id 0), so showError
     * would then toast empty text.
     */
    private String getString(String resName) {
        if (mDialog == null || mDialog.getContext() == null) {
            return "";
        }
        int resId = ResourceUtil.getStringId(mDialog.getContext(), resName);
        if (resId == 0) {
            return "";
        }
        return mDialog.getContext().getString(resId);
    }


    private void showError(String message) {
        if (mDialog == null || mDialog.getContext() == null) {
            return;
        }
        // 使用Toast显示错误信息
        Toast.makeText(mDialog.getContext(), message, Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * 显示对话框
     */
    public void show() {
        // A no-op after dismiss, because mDialog is null by then; a dismissed instance cannot be
        // shown again, so show or showBind must build a new one.
        if (mDialog != null) {
            mDialog.show();
            // Dialog显示后重新设置软键盘模式和窗口标志
            Window window = mDialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            }
        }
    }

    /**
     * 关闭对话框
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Clearing the field makes repeated dismiss calls harmless.
            mDialog = null;
        }
    }

    /**
     * 关闭当前显示的Dialog
     */
    public static void dismissCurrent() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
