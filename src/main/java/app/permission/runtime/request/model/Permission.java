/*
 * Holds one runtime permission's name, with its grant state and rationale flag packed into a bit
 * field.
 */
package app.permission.runtime.request.model;

import android.content.pm.PackageManager;

public class Permission {
    public String name;
    /**
     * E.g. a denied permission with shouldRationale true gives 2: isGranted() false,
     * shouldRationale() true.
     */
    public int flags = 0;


    public Permission(String name, int grant, boolean shouldRationale) {
        this.name = name;
        //第一位，实现了权限的grant和denied,  第二位，实现了权限的是否勾选了禁止后不提示
        if (grant == PackageManager.PERMISSION_GRANTED) {
            flags |= 0x01;
        }
        if (shouldRationale) {
            flags |= 0x02;
        }
    }


    @Override
    public String toString() {
        return name + " isGranted: " + isGranted() + " shouldRationale " + shouldRationale();
    }

    /**
     * @return 该权限是否已同意
     */
    public boolean isGranted() {
        return (flags & 0x01) != 0;
    }

    /**
     * @return 是否是勾选了禁止后不提示
     */
    public boolean shouldRationale() {
        return (flags & 0x02) != 0;
    }

}
