// Stand-in for the ad-measurement SDK's send queue (not served; its ad server is not rebuilt):
// the payload is "sent" as a log line under tag "Fox".
package co.dalrizo.fox.service;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a {
	private final List<co.dalrizo.fox.b.a> queue = new ArrayList<co.dalrizo.fox.b.a>();
	private String payload;

	public synchronized void a(co.dalrizo.fox.b.a record) {
		queue.add(record);
	}

	public synchronized void a() {
		JSONArray records = new JSONArray();
		try {
			for (co.dalrizo.fox.b.a r : queue) {
				records.put(new JSONObject()
						.put("type", r.b_3).put("name", r.c_3).put("sequence", r.a_3)
						.put("date", r.d).put("session", r.e).put("eventId", r.f).put("instanceId", r.g)
						.put("value", r.i).put("orderId", r.j).put("sku", r.k).put("itemName", r.l)
						.put("price", r.m).put("quantity", r.n).put("currency", r.o)
						.put("trackerId", r.r).put("trackerTag", r.s).put("eventInfo", r.t).put("trackerInfo", r.u));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		payload = records.toString();
	}

	public synchronized void b() {
		Log.i("Fox", "events " + payload);
		queue.clear();
	}
}
