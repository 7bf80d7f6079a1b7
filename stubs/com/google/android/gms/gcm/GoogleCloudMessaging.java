// Stand-in for the GCM client and its server (not served): register hands out a new
// registration ID for the sender and this package, and message types come from the intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/**
	 * This stub makes a new instance on every call, while the GCM library's getInstance returns
	 * one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return senderIds[0] + ":" + context.getPackageName() + ":" + UUID.randomUUID();
	}
}
