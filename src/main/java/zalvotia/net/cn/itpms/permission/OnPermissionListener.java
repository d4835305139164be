package zalvotia.net.cn.itpms.permission;

/**
 * Answer of a runtime permission check.
 */
public interface OnPermissionListener {

    /**
     * All the asked permissions are held.
     *
     * @param permissions the permissions that were asked for
     */
    void onPermissionsSuccess(String[] permissions);

    /**
     * At least one of the permissions was refused.
     */
    default void onPermissionsFailure() {
    }
}
