/*
 * Receives translation start, then either the translated text or an error message.
 */
package com.bb.cssdk.inter;

public interface TranslationCallback {
    void onTranslateFailed(String errMsg);

    void onTranslateStart();

    void onTranslateSuccess(String result);
}
