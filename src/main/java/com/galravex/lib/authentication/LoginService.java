/*
 * Declares one operation, logout, for whichever component registers this service.
 */
package com.galravex.lib.authentication;

/**
 * The login service that the SDK's sign-in component registers with SDKServiceUtil.
 */
public interface LoginService {

    void logout();
}
