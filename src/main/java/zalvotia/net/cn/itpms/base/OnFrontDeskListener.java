package zalvotia.net.cn.itpms.base;

/**
 * Told by InitApplication when the app comes to the front (true) or goes to the background (false).
 */
public interface OnFrontDeskListener {
    void onFrontDesk(boolean isFrontDesk);
}
