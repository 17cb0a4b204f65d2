/*
 * Bridges the CsSdk singleton and the script layer in both directions. InitSDK registers account
 * and payment listeners, and each one turns an SDK event into a JSON object passed to CallLua
 * under an underscore-prefixed name. The public methods take a JSON parameter object, read named
 * fields from it, forward them to CsSdk and return null, except checkAccountBind, which returns a
 * result. Translate instead answers later through CallSDKResponse, keyed by the caller's
 * call_guid. Events are forwarded only after InitSDK has registered the listeners.
 */
package com.beltavo.sdk.SDKMgr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bb.cssdk.CsSdk;
import com.bb.cssdk.inter.AccountCallBack;
import com.bb.cssdk.inter.PaymentListener;
import com.bb.cssdk.inter.TranslationCallback;
import com.bb.cssdk.model.PaymentParam;

import java.util.Base64;

import org.json.JSONObject;

public class SDKEskyfunAndroid extends SDKBase
{
	private final static JSONObject emptyJson = new JSONObject();

	@Override
	public void InitSDK(String sdkName,JSONObject sdksObject, Activity activityObject) throws Exception {
		// Base initialisation runs before any listener is registered, so a callback that arrives
		// early finds the base class already set up.
		super.InitSDK(sdkName, sdksObject, activityObject);
		// Each callback catches its own exceptions and reports them to CatchError under the
		// callback's name, so no exception escapes back into the SDK.
		CsSdk.getInstance().setAccountCallback(new AccountCallBack() {
			@Override
			public void loginSuccess(String accountId, String accountToken) {
				try {
					JSONObject retJson = new JSONObject();
					retJson.put("accountId",accountId);
					retJson.put("token",accountToken);
					// For example, accountId "42" with token "t" becomes
					// CallLua("_didLoginSuccess", {"accountId":"42","token":"t"}).
					CallLua("_didLoginSuccess",retJson);
				}catch (Exception e){
					CatchError("didLoginSuccess",e);
				}
			}

			@Override
			public void loginFail() {
				System.out.println("登出失败");
				try {
					CallLua("_loginFail",new JSONObject());
				}catch (Exception e){
					CatchError("loginFail",e);
				}
			}

			@Override
			public void didLogout() {
				try {
					JSONObject retJson =new JSONObject();
					CallLua("_didLogout",retJson);
				}catch (Exception e){
					CatchError("didLogout",e);
				}
			}
		});
		// Payment events follow the same pattern; events that carry no data send an empty object,
		// so the script side always receives a JSON argument.
		CsSdk.getInstance().setPayListener(new PaymentListener() {
			@Override
			public void setupHelperFailed(String errMsg) {
				try {
					JSONObject retJson =new JSONObject();
					retJson.put("errMsg",errMsg);
					CallLua("_setupHelperFailed",retJson);
				}catch (Exception e){
					CatchError("setupHelperFailed",e);
				}
			}

			@Override
			public void paymentStart(String productId) {
				try {
					JSONObject retJson =new JSONObject();
					retJson.put("productId",productId);
					CallLua("_paymentStart",retJson);
				}catch (Exception e){
					CatchError("paymentStart",e);
				}
			}

			@Override
			public void paymentFailed(String result) {
				try {
					JSONObject retJson =new JSONObject();
					retJson.put("result",result);
					CallLua("_paymentFailed",retJson);
				}catch (Exception e){
					CatchError("paymentFailed",e);
				}
			}

			@Override
			public void paymentSuccess(String productId) {
				try {
					JSONObject retJson =new JSONObject();
					retJson.put("productId",productId);
					CallLua("_paymentSuccess",retJson);
				}catch (Exception e){
					CatchError("paymentSuccess",e);
				}
			}

			@Override
			public void otherPaymentFinish() {
				try {
					JSONObject retJson =new JSONObject();
					CallLua("_otherPaymentFinish",retJson);
				}catch (Exception e){
					CatchError("otherPaymentFinish",e);
				}
			}
		});
	}

	public JSONObject showLoginView(JSONObject oParams) throws Exception
	{
		CsSdk.getInstance().showLoginView();
		return null;
	}

	public JSONObject checkAccountBind(JSONObject oParams) throws Exception
	{
		JSONObject retJson =new JSONObject();
		// Gives, for example, {"accountIsBinded": true}; this is the only method here that returns
		// data directly.
		retJson.put("accountIsBinded",CsSdk.accountIsBinded());
		return retJson;
	}


	public JSONObject showBindDialog(JSONObject oParams) throws Exception
	{
		// The dialog opens only for an account that is not yet bound, so calls made after binding
		// do nothing.
		if(!CsSdk.accountIsBinded()){
			CsSdk.showBindDialog();
		}
		return null;
	}

	public JSONObject logout(JSONObject oParams) throws Exception
	{
		CsSdk.getInstance().logout();
		return null;
	}

	public JSONObject selectGameServer(JSONObject oParams) throws Exception
	{
		// Both keys are required; getString throws JSONException if either is missing, and the
		// exception propagates to the caller.
		String serverID = oParams.getString("serverID");
		String serverName = oParams.getString("serverName");
		CsSdk.getInstance().selectServer(serverID, serverName);
		return null;
	}

	public JSONObject createGameRole(JSONObject oParams) throws Exception
	{
		String roleID   = oParams.getString("roleID");
		String roleName = oParams.getString("roleName");
		CsSdk.getInstance().createGameRole(roleID,roleName);
		return null;
	}

	public JSONObject enterGame(JSONObject oParams) throws Exception
	{

		String roleID   = oParams.getString("roleID");
		String roleName = oParams.getString("roleName");
		// Here the level is read as a string, while roleLevelUpgrade uses getInt, which accepts a
		// number or a numeric string such as "5".
		String level 	= oParams.getString("level");
		CsSdk.getInstance().enterGame(roleID,roleName,level);
		return null;
	}

	public JSONObject roleLevelUpgrade(JSONObject oParams) throws Exception
	{
		int level = oParams.getInt("level");
		CsSdk.getInstance().levelUp(level);
		return null;
	}

	public JSONObject trackEvent(JSONObject oParams) throws Exception
	{
		String eventName = oParams.getString("eventName");
		JSONObject eventValue = oParams.getJSONObject("eventValue");
		// eventValue must be a JSON object; JsonToMapTree converts it before it is posted.
		CsSdk.getInstance().postEvent(eventName, JsonToMapTree(eventValue));
		return null;
	}

	public JSONObject popSingle(JSONObject oParams) throws Exception
	{
		String level = oParams.getString("level");

		String tag = oParams.getString("tag");

		CsSdk.getInstance().csPopSingle(level, tag);
		return null;
	}

	public JSONObject paymentDefault(JSONObject oParams) throws Exception
	{
		// The whole parameter object goes to PaymentParam; the payment outcome arrives through the
		// listener registered in InitSDK, not through the return value.
		PaymentParam param = new PaymentParam(oParams);
		CsSdk.getInstance().paymentDefault(param);
		return null;
	}

	/**
	 * The bitmap field must hold standard Base64; java.util's basic decoder throws
	 * IllegalArgumentException on URL-safe characters or line breaks. decodeByteArray returns null
	 * for bytes that are not an image, and that null is passed on to saveImg.
	 */
	public JSONObject SaveImage(JSONObject oParams) throws Exception
	{
		//得到base64编码数据
		String base64 = oParams.getString("bitmap");

		//对编码数据进行解码
		byte[] bytes = Base64.getDecoder().decode(base64);
		//生成bitmap
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
		CsSdk.getInstance().saveImg(bitmap, activity);
		return null;
	}

	public JSONObject ShowBindDialog(JSONObject oParams) throws Exception
	{
		if(!CsSdk.accountIsBinded()){
			CsSdk.showBindDialog();
		}
		return null;
	}

	/**
	 * call_guid ties the response to this request; both outcomes answer with the same guid. A
	 * failure sends an empty object, so the caller detects it by the missing "text" key.
	 */
	public JSONObject Translate(final JSONObject oParams, final int call_guid) throws Exception
	{
		CsSdk.csTranslate(oParams.getString("text"), oParams.getString("sourceLang"), oParams.getString("targetLang"), new TranslationCallback() {
			@Override
			public void onTranslateFailed(String errMsg) {
				try {
					JSONObject retJson = new JSONObject();
					CallSDKResponse(call_guid,retJson);
				}catch (Exception e){
					CatchError("onTranslateFailed",e);
				}
			}

			@Override
			public void onTranslateStart() {
				//不需要写什么
			}

			@Override
			public void onTranslateSuccess(String result) {
				try {
					JSONObject retJson = new JSONObject();
					retJson.put("text",result);
					CallSDKResponse(call_guid,retJson);
				}catch (Exception e){
					CatchError("onTranslateSuccess",e);
				}
			}
		});
		return null;
	}
}
