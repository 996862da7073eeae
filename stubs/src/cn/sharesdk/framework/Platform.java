/* Stand-in for the ShareSDK sharing/sign-in service (can't be had here): lets the app's code run; it shares nothing. */
package cn.sharesdk.framework;

/** A share target. */
public class Platform {

    /** Action code of a share (arbitrary value). */
    public static final int ACTION_SHARE = 1;
}
