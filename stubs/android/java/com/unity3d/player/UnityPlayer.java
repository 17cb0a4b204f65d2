// Stand-in for the Unity engine's UnityPlayer: the host that game code sends messages to. It prints
// each message and keeps it for tests (messages come from several threads).
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    private static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
    }

    /** Test control: a copy of the messages sent, each {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /** Test control: forget the messages. */
    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}
