/*
 * Exposes the package-qualified C2D_MESSAGE permission name as a string constant.
 */
package com.galrelio.whatsgroups;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.galrelio.whatsgroups.permission.C2D_MESSAGE";
    }
}
