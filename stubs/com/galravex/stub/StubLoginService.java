package com.galravex.stub;

import com.galravex.lib.authentication.LoginService;

/**
 * Stand-in for the SDK's sign-in component, which is not part of this code: the game registers it
 * with SDKServiceUtil, and it records each logout.
 */
public class StubLoginService implements LoginService {

    public volatile int logouts;

    @Override
    public void logout() {
        logouts++;
    }
}
