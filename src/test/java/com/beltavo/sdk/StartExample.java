package com.beltavo.sdk;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The README's start command (mvn test -Dtest=StartExample), kept out of the normal test run. It
 * plays the Unity/Lua host against the backend stand-in: SdkTestBase starts the app from the
 * manifest, resumes the game activity, waits for InitCallBack, creates SDKEskyfunAndroid and calls
 * InitSDK with sdk_info.json's sdk object; here the host asks for the login view.
 */
public class StartExample extends SdkTestBase {

    @Test
    public void start() throws Exception {
        bridge.showLoginView(new JSONObject());
        waitFor("the login dialog", () -> dialog() != null && dialog().isShowing());
        System.out.println("Login dialog open: " + dialog().getClass().getName());
        for (String[] message : UnityPlayer.getMessages()) {
            System.out.println("to Lua: " + message[1] + " " + message[2]);
        }
    }
}
