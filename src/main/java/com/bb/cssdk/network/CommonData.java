package com.bb.cssdk.network;

/**
 * Ids that every HttpRequest also posts, unless the request sets the same key itself.
 */
public class CommonData {
    public static String appId = "";
    public static String accountId = "";
    public static String token = "";
    public static String serverId = "";
    public static String serverName = "";
    public static String roleId = "";
    public static String roleName = "";
}
