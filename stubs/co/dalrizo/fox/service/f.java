// Stand-in for the ad-measurement SDK's launch sender (not served; its ad server is not
// rebuilt): each launch is "sent" as a log line under tag "Fox".
package co.dalrizo.fox.service;

import android.util.Log;

public class f {
	public void a(String value, String instanceId) {
		Log.i("Fox", "launch value=" + value + " instanceId=" + instanceId);
	}

	public void a(String instanceId) {
		Log.i("Fox", "launch instanceId=" + instanceId);
	}
}
