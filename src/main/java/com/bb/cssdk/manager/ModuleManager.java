/*
 * Registry through which optional modules plug into the SDK. Each module type has a single slot
 * that its register call overwrites and its getter returns, or null if nothing was registered.
 * Activity lifecycle listeners and online callbacks are appended to lazily created lists. Login
 * and pay callbacks live in lazily created maps keyed by name, where a repeated name replaces the
 * earlier entry. Generic ModuleCallbacks are kept in a list that notifyIpcFinish and notifyLogined
 * walk in registration order; no field or collection here is synchronized.
 */
package com.bb.cssdk.manager;

import com.bb.cssdk.inter.ModActivityLifecycleListener;
import com.bb.cssdk.inter.ModFeedbackCallback;
import com.bb.cssdk.inter.ModFirebaseCallback;
import com.bb.cssdk.inter.ModGameLoginCallback;
import com.bb.cssdk.inter.ModJPolicyCallback;
import com.bb.cssdk.inter.ModKrAccountCallback;
import com.bb.cssdk.inter.ModLeadcodeDialogCallback;
import com.bb.cssdk.inter.ModLoginCallback;
import com.bb.cssdk.inter.ModLoginDialogCallback;
import com.bb.cssdk.inter.ModMarqueeCallback;
import com.bb.cssdk.inter.ModNaverCallback;
import com.bb.cssdk.inter.ModOnlineCallback;
import com.bb.cssdk.inter.ModOppoCallback;
import com.bb.cssdk.inter.ModPayCallback;
import com.bb.cssdk.inter.ModPregistrationCallback;
import com.bb.cssdk.inter.ModPrivacyCallback;
import com.bb.cssdk.inter.ModQiYuCallback;
import com.bb.cssdk.inter.ModTranslationCallback;
import com.bb.cssdk.inter.ModUiJpCallback;
import com.bb.cssdk.inter.ModVietnamCallback;
import com.bb.cssdk.inter.ModVipCallback;
import com.bb.cssdk.inter.ModWalletCallback;
import com.bb.cssdk.inter.ModWordMaskingCallback;
import com.bb.cssdk.inter.ModuleCallback;
import com.bb.cssdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleManager {

    /**
     * Holder idiom: the single instance is created when getInstance first loads this class, and
     * class initialization makes that happen once across threads.
     */
    private static class SingletonHolder {
        private static final ModuleManager instance = new ModuleManager();
    }

    public static ModuleManager getInstance() {
        return ModuleManager.SingletonHolder.instance;
    }


    /**
     * Created eagerly and final, unlike the other collections, so the notify loops need no null
     * check; a callback registered twice is notified twice.
     */
    private final List<ModuleCallback> moduleCallbacks = new ArrayList<>();

    private ModQiYuCallback modQiYuCallback;
    private ModWalletCallback modWalletCallback;
    private ModVipCallback modVipCallback;
    private ModKrAccountCallback modKrAccountCallback;
    private ModVietnamCallback modVietnamCallback;
    private ModPrivacyCallback modPrivacyCallback;
    private ModJPolicyCallback modJPolicyCallback;
    private ModUiJpCallback modUiJpCallback;

    private ModLeadcodeDialogCallback modLeadcodeDialogCallback;
    private ModWordMaskingCallback modWordMaskingCallback;
    private ModGameLoginCallback modGameLoginCallback;
    /**
     * Stays null until the first registerActivityLifecycleListener, so callers of the getter must
     * treat null as no listeners.
     */
    private List<ModActivityLifecycleListener> modActivityLifecycleListeners;

    public ModVipCallback getModVipCallback() {
        return modVipCallback;
    }

    /**
     * Overwrites any earlier VIP callback; the same replace-on-register rule holds for every
     * single-slot register method here.
     */
    public void registerVipCallback(ModVipCallback vipCallback) {
        modVipCallback = vipCallback;
    }

    public void registerVietnamCallback(ModVietnamCallback vietnamCallback) {
        modVietnamCallback = vietnamCallback;
    }



    private ModTranslationCallback modTranslationCallback;
    private ModMarqueeCallback modMarqueeCallback;
    private List<ModOnlineCallback> modOnlineCallbacks;
    private ModPregistrationCallback modPregistrationCallback;
    private ModFirebaseCallback modFirebaseCallback;

    private ModOppoCallback modOppoCallback;

    public void registerOppoCallback(ModOppoCallback modOppoCallback) {
        this.modOppoCallback = modOppoCallback;
    }

    public ModOppoCallback getModOppoCallback() {
        return modOppoCallback;
    }

    public void registerModPrivacyCallback(ModPrivacyCallback modPrivacyCallback){
        this.modPrivacyCallback = modPrivacyCallback;
    }

    public void registerModJPolicyCallback(ModJPolicyCallback modJPolicyCallback){
        this.modJPolicyCallback = modJPolicyCallback;
    }

    public ModJPolicyCallback getModJPolicyCallback() {
        return modJPolicyCallback;
    }

    public ModLeadcodeDialogCallback getModLeadcodeDialogCallback() {
        return modLeadcodeDialogCallback;
    }

    public void registerLeadcodeDialogCallback(ModLeadcodeDialogCallback modLeadcodeDialogCallback) {
        this.modLeadcodeDialogCallback = modLeadcodeDialogCallback;
    }

    public void registerGameLoginCallback(ModGameLoginCallback modGameLoginCallback) {
        this.modGameLoginCallback = modGameLoginCallback;
    }

    public ModPrivacyCallback getModPrivacyCallback() {
        return modPrivacyCallback;
    }

    public void registerActivityLifecycleListener(ModActivityLifecycleListener modActivityLifecycleListener){
        // Listeners are appended in call order with no duplicate check, so registering one twice
        // makes it appear twice in the list.
        if(modActivityLifecycleListeners==null){
            modActivityLifecycleListeners = new ArrayList<>();
        }
        modActivityLifecycleListeners.add(modActivityLifecycleListener);
    }

    public List<ModActivityLifecycleListener> getModActivityLifecycleListeners() {
        // Hands out the stored list itself rather than a copy, so changes by the caller affect
        // later readers; null when nothing was registered.
        return modActivityLifecycleListeners;
    }

    public void registerFirebaseCallback(ModFirebaseCallback modFirebaseCallback) {
        this.modFirebaseCallback = modFirebaseCallback;
    }
    public void registerTranslateCallback(ModTranslationCallback modTranslationCallback) {
        this.modTranslationCallback = modTranslationCallback;
    }
    public void registerWalletCallback(ModWalletCallback modWalletCallback) {
        this.modWalletCallback = modWalletCallback;
    }
    public ModWalletCallback getModWalletCallback(){return modWalletCallback;}

    public void registerCallback(ModuleCallback callback) {
        // Appended without a null or duplicate check; a null entry fails inside the notify loops,
        // where the exception is caught and printed.
        moduleCallbacks.add(callback);
    }

    /**
     * Calls onInitialized on each callback in registration order; an exception from one is printed
     * and the loop goes on to the next. A callback that registers another ModuleCallback while
     * being notified changes the list mid-iteration, and the resulting
     * ConcurrentModificationException is raised outside the try and escapes.
     */
    public void notifyIpcFinish() {
        for (ModuleCallback callback : moduleCallbacks) {
            try {
                callback.onInitialized();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loop as notifyIpcFinish with onLogined: failures are printed per callback and the rest
     * are still notified.
     */
    public void notifyLogined() {
        for (ModuleCallback callback : moduleCallbacks) {
            try {
                callback.onLogined();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ModNaverCallback modNaverCallback;

    public void registerNaverCallback(ModNaverCallback modNaverCallback) {
        this.modNaverCallback = modNaverCallback;
    }

    private Map<String, ModLoginCallback> modLoginCallbacks;

    /**
     * The map is created on first use; a second registration under the same name replaces the
     * first, and HashMap also accepts a null name.
     */
    public void registerLoginCallback(String name, ModLoginCallback modLoginCallback){
        if(modLoginCallbacks==null){
            modLoginCallbacks = new HashMap<>();
        }
        modLoginCallbacks.put(name,modLoginCallback);
    }
    public void registerWordMaskingCallback(ModWordMaskingCallback modWordMaskingCallback){
        this.modWordMaskingCallback = modWordMaskingCallback;
    }

    public ModWordMaskingCallback getModWordMaskingCallback() {
        return modWordMaskingCallback;
    }

    private Map<String, ModPayCallback> modPayCallbacks;

    /**
     * Same keyed replace-on-register rule as the login callbacks, in a separate map.
     */
    public void registerPayCallback(String name, ModPayCallback payCallback) {
        if (modPayCallbacks == null) {
            modPayCallbacks = new HashMap<>();
        }
        modPayCallbacks.put(name, payCallback);
    }

    public void registerPre_registrationCallback(ModPregistrationCallback modPregistrationCallback) {
        this.modPregistrationCallback = modPregistrationCallback;
    }

    public ModPregistrationCallback getModPregistrationCallback() {
        return modPregistrationCallback;
    }

    /**
     * Logs the requested name, then returns null both when no login callback has ever been
     * registered and when the name is unknown; e.g. after registerLoginCallback("x", cb), asking
     * for "x" gives cb and "y" gives null.
     */
    public ModLoginCallback getModLoginCallbacks(String name) {
        LogUtil.i("name:"+name);
        if(modLoginCallbacks!=null&&modLoginCallbacks.containsKey(name)){
            return modLoginCallbacks.get(name);
        }else{
            return null;
        }

    }

    /**
     * Returns the stored map itself or null, not a copy, so callers see later registrations.
     */
    public Map<String, ModLoginCallback> getModLoginCallbacks() {
        return modLoginCallbacks;
    }

    /**
     * Same lookup as getModLoginCallbacks(name) without the log line; null when the map is absent
     * or lacks the name.
     */
    public ModPayCallback getModPayCallback(String name) {
        if (modPayCallbacks != null && modPayCallbacks.containsKey(name)) {
            return modPayCallbacks.get(name);
        } else {
            return null;
        }
    }

    public ModFirebaseCallback getModFirebaseCallback() {
        return modFirebaseCallback;
    }

    public void registerModUiJpCallback(ModUiJpCallback modUiJpCallback) {
        this.modUiJpCallback = modUiJpCallback;
    }

    public ModUiJpCallback getModUiJpCallback() {
        return modUiJpCallback;
    }

    public void registerMarqueeCallback(ModMarqueeCallback modMarqueeCallback) {
        this.modMarqueeCallback = modMarqueeCallback;
    }

    public ModMarqueeCallback getModMarqueeCallback() {
        return modMarqueeCallback;
    }

    public void registerOnlineCallback(ModOnlineCallback modOnlineCallback) {
        // Online callbacks accumulate rather than replace, unlike most slots here; the list is
        // created on the first registration.
        if(modOnlineCallbacks==null){
            modOnlineCallbacks = new ArrayList<>();
        }
        modOnlineCallbacks.add(modOnlineCallback);
    }

    /**
     * Returns the stored list or null if none registered, despite the singular name.
     */
    public List<ModOnlineCallback> getModOnlineCallback() {
        return modOnlineCallbacks;
    }

     private ModLoginDialogCallback modLoginDialogCallback;

    public void registerQiYuCallback(ModQiYuCallback qiYuCallback) {
      this.modQiYuCallback = qiYuCallback;
   }

    public ModQiYuCallback getModQiYuCallback(){return modQiYuCallback;}

    public void registerLoginDialogCallback(ModLoginDialogCallback modLoginDialogCallback) {
        this.modLoginDialogCallback = modLoginDialogCallback;
    }

    public ModLoginDialogCallback getModLoginDialogCallback() {
        return modLoginDialogCallback;
    }

    public ModNaverCallback getModNaverCallback() {
        return modNaverCallback;
    }

    public void registerKrAccountCallback(ModKrAccountCallback krAccountCallback) {
        this.modKrAccountCallback = krAccountCallback;
    }

    public ModKrAccountCallback getModKrAccountCallback() {
        return modKrAccountCallback;
    }
    
    public ModVietnamCallback getModVietnamCallback(){return modVietnamCallback;}

    private ModFeedbackCallback modFeedbackCallback;

    public void registerFeedbackCallback(ModFeedbackCallback feedbackCallback) {
        this.modFeedbackCallback = feedbackCallback;
    }

    public ModFeedbackCallback getModFeedbackCallback() {
        return modFeedbackCallback;
    }

    public ModTranslationCallback getModTranslationCallback() {
        return modTranslationCallback;
    }

    public ModGameLoginCallback getModGameLoginCallback() {
        return modGameLoginCallback;
    }
}
