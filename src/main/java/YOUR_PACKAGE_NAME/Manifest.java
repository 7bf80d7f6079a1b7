/*
 * Constant holder exposing one permission name string, C2D_MESSAGE, for this package.
 */
package YOUR_PACKAGE_NAME;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "tw.ralvaza.dqmp.permission.C2D_MESSAGE";
	}
}
