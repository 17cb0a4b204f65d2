package com.bb.cssdk.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.bb.cssdk.Commons;
import com.bb.cssdk.manager.ContextManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Small shared helpers: the login preferences, toasts, hashing, input checks and module loading.
 */
public class CUtil {

    private static final Pattern EMAIL_PATTERN =
            Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static CUtil cUtil;

    public static CUtil getInstance() {
        if (cUtil == null) {
            cUtil = new CUtil();
        }
        return cUtil;
    }

    /**
     * Read from the Commons.SP_NAME preferences; Commons.SP_DEFAULT when the key is absent.
     */
    public String getSharedPreferencesString(String key) {
        return ContextManager.getContext()
                .getSharedPreferences(Commons.SP_NAME, Context.MODE_PRIVATE)
                .getString(key, Commons.SP_DEFAULT);
    }

    public void setSharedPreferencesString(String key, String value) {
        ContextManager.getContext()
                .getSharedPreferences(Commons.SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Callable from any thread; the toast is posted to the UI thread.
     */
    public void showToast(final String msg) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ContextManager.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean checkEmail(String email) {
        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Drops whitespace typed or pasted into the box.
     */
    public InputFilter getFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!Character.isWhitespace(c)) {
                        kept.append(c);
                    }
                }
                // null keeps the input as it is
                if (kept.length() == end - start) {
                    return null;
                }
                return kept.toString();
            }
        };
    }

    /**
     * Creates the class with its no-arg constructor; a module registers itself there. Any failure
     * is thrown to the caller.
     */
    public void loadModule(String className) throws Exception {
        Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public static String getCustomerId(Context context) {
        return DeviceInfo.getCustomerId(context);
    }
}
