/*
 * Keeps one static LoginService; a later set replaces the earlier one, and getLoginService returns
 * null until one is set.
 */
package com.galravex.lib.authentication;

/**
 * Where the SDK's components register the services that other components call.
 */
public class SDKServiceUtil {

    private static LoginService sLoginService;

    public static LoginService getLoginService() {
        return sLoginService;
    }

    public static void setLoginService(LoginService loginService) {
        sLoginService = loginService;
    }
}
