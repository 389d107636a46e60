/*
 * Base type that hands back permission outcomes as a Permission array.
 */
package app.permission.runtime.request.model;

public abstract class PermissionResult {

    /**
     * 返回各权限的结果
     *
     * @return 权限结果数组
     */
    public abstract Permission[] getValues();
}
