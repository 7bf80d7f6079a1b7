// Stand-in for the ad-measurement SDK's background runner (not served).
package co.dalrizo.common.a;

public class a {
	public static void a(Runnable task) {
		new Thread(task).start();
	}
}
