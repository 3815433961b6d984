/*
 * Exposes one permission name string as a compile-time constant, grouped under a nested class.
 */
package com.mivadex;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String C2D_MESSAGE = "com.originmood.hw.permission.C2D_MESSAGE";
    }
}
