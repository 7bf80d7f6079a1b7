/*
 * Builds analytics records and hands each one to the tracker's h after stamping it. Every new
 * tracker gets its own id d, while the static session id c_3 and instance id g are shared by all
 * trackers and are refreshed by the constructor. The access$ methods copy fields from a FoxEvent,
 * plus the tracker's d, e and b, into a new record, then call the synchronized a(event).
 */
package co.dalrizo.fox.service;

import co.dalrizo.fox.Fox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

public final class c {
	private static String c_3;
	public static long a_3 = 0;
	private static String g = "";
	String d;
	String e = "";
	private int f_2 = 0;
	private a h;
	public JSONObject b = null;

	public c() {
		if (h == null) {
			h = new a();
		}
		// a_3から30秒以上経過していればセッションIDを作り直す
		if (c_3 == null) {
			c_3 = UUID.randomUUID().toString();
		} else if (System.currentTimeMillis() - a_3 > 30*1000) {
			c_3 = UUID.randomUUID().toString();
		}
		d = UUID.randomUUID().toString();
		// g is static, so each new tracker replaces the id that the static a() and a(String) send.
		g = UUID.randomUUID().toString();
		if (Fox.isConversionCompleted()) {
			final f eventSender = new f();
			// Copied into a final local so the queued Runnable sends this tracker's id even if a
			// later constructor replaces g first.
			final String instanceId = g;
			co.dalrizo.common.a.a.a(new Runnable() {
				public void run() {
					eventSender.a(null, instanceId);
				}
			});
		}
	}

	public static void a() {
		new f().a(g);
	}
	
	/**
	 * Synchronized so f_2++ gives each record from one tracker a distinct, increasing sequence
	 * number even when events arrive from several threads.
	 */
	private synchronized void a(co.dalrizo.fox.b.a event) {
		event.a_3 = f_2++;
		event.f = UUID.randomUUID().toString();
		event.g = g;
		event.e = c_3;
		// A new formatter per call, using the default time zone, so no formatter is shared between
		// threads.
		event.d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		
		h.a(event);
		h.a();
		h.b();
	}

	static void access$3600(c tracker, co.dalrizo.fox.b.a event) {
		tracker.a(event);
	}

	static void access$3700(c tracker, FoxEvent event) {
		co.dalrizo.fox.b.a record = new co.dalrizo.fox.b.a();
		record.b_3 = co.dalrizo.fox.b.a.a_2.AnalyticsEventTrackTransaction;
		record.c_3 = event.eventName;
		record.j = event.orderId;
		record.k = event.sku;
		record.l = event.itemName;
		record.m = event.price;
		record.n = event.quantity;
		record.o = event.currency;
		record.r = tracker.d;
		record.s = tracker.e;
		record.t = event.eventInfo;
		record.u = tracker.b;
		tracker.a(record);
	}
	
	public static void a(String value) {
		new f().a(value, g);
	}

	static void access$3900(c tracker, FoxEvent event) {
		co.dalrizo.fox.b.a record = new co.dalrizo.fox.b.a();
		record.b_3 = co.dalrizo.fox.b.a.a_2.AnalyticsEventTrackEvent;
		record.c_3 = event.eventName;
		record.i = event.value;
		record.r = tracker.d;
		record.s = tracker.e;
		record.t = event.eventInfo;
		record.u = tracker.b;
		tracker.a(record);
	}
}
