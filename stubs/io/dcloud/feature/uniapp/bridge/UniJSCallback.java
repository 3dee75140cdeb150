package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app SDK's JS callback (not served by any registry): the host hands the
 * page's function in, and invokeAndKeepAlive passes it data while keeping it for later calls.
 */
public interface UniJSCallback {
    /**
     * Only this method is declared here; the SDK interface also has invoke.
     */
    void invokeAndKeepAlive(Object data);
}
