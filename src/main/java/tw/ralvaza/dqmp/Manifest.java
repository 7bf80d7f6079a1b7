/*
 * Holds one custom permission name, scoped to this app's package, as a constant.
 */
package tw.ralvaza.dqmp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "tw.ralvaza.dqmp.permission.C2D_MESSAGE";
    }
}
