/*
 * Tests the tracker class c through c.access$3900 for plain events and c.access$3700 for
 * transactions. It reads back what the stubbed send queue and launch sender log under tag "Fox". A
 * record is recovered by parsing the JSON array that follows the "events " prefix of a log line,
 * so a test sees every batch sent so far, oldest first. The session test moves the static c.a_3
 * back in time between pings. The launch test waits for the first log line after building the
 * tracker before it pings.
 */
package co.dalrizo.fox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import co.dalrizo.fox.Fox;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
	// What reached the ad server: every record sent, oldest first.
	private static List<JSONObject> sentRecords() throws Exception {
		// Lines without the "events " prefix, such as launch lines, are skipped. Each events line
		// is one batch, and batches are flattened in log order.
		List<JSONObject> records = new ArrayList<>();
		for (String line : sentLines()) {
			if (line.startsWith("events ")) {
				JSONArray batch = new JSONArray(line.substring("events ".length()));
				for (int i = 0; i < batch.length(); i++) {
					records.add(batch.getJSONObject(i));
				}
			}
		}
		return records;
	}

	/**
	 * Both the send queue stub and the launch sender stub write to this tag, so the list mixes
	 * their lines in the order they were logged.
	 */
	private static List<String> sentLines() {
		return ShadowLog.getLogsForTag("Fox").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	// Sends a plain event through the tracker and returns the record that reached the server.
	private static JSONObject ping(c tracker) throws Exception {
		FoxEvent event = new FoxEvent();
		event.eventName = "ping";
		c.access$3900(tracker, event);
		List<JSONObject> records = sentRecords();
		// Takes the last record on the assumption that the ping's batch was logged last. Records
		// sent earlier in the same test stay in the list.
		return records.get(records.size() - 1);
	}

	@Test
	public void eventAndTransactionCarryTheirFieldsAndStamps() throws Exception {
		c tracker = new c();
		// The tracker's fields are set before anything is sent, so the loop below can check that
		// every record carries them.
		tracker.e = "tag";
		tracker.b = new JSONObject().put("user", "u1");
		FoxEvent event = new FoxEvent();
		event.eventName = "level_up";
		event.value = 5;
		event.eventInfo = new JSONObject().put("level", 3);
		c.access$3900(tracker, event);
		FoxEvent purchase = new FoxEvent();
		purchase.eventName = "purchase";
		purchase.orderId = "o1";
		purchase.sku = "gem100";
		purchase.itemName = "Gems";
		purchase.price = 1.99;
		purchase.quantity = 2;
		purchase.currency = "USD";
		c.access$3700(tracker, purchase);

		List<JSONObject> sent = sentRecords();
		// Exactly two records are expected: the event and the transaction, with nothing else sent
		// in between.
		assertEquals(2, sent.size());
		JSONObject first = sent.get(0), second = sent.get(1);
		assertEquals("AnalyticsEventTrackEvent", first.getString("type"));
		assertEquals("level_up", first.getString("name"));
		assertEquals(5, first.getDouble("value"), 0);
		assertEquals(3, first.getJSONObject("eventInfo").getInt("level"));
		// In org.json, a put with a null value leaves the key out, so a record with no order ID
		// has no orderId key at all.
		assertFalse(first.has("orderId"));
		// Sequence numbers count from 0 in send order: the event gets 0 and the transaction gets
		// 1.
		assertEquals(0, first.getInt("sequence"));
		assertEquals("AnalyticsEventTrackTransaction", second.getString("type"));
		assertEquals("o1", second.getString("orderId"));
		assertEquals("gem100", second.getString("sku"));
		assertEquals("Gems", second.getString("itemName"));
		assertEquals(1.99, second.getDouble("price"), 0);
		assertEquals(2, second.getInt("quantity"));
		assertEquals("USD", second.getString("currency"));
		assertEquals(1, second.getInt("sequence"));
		for (JSONObject record : sent) {
			assertEquals(tracker.d, record.getString("trackerId"));
			assertEquals("tag", record.getString("trackerTag"));
			assertEquals("u1", record.getJSONObject("trackerInfo").getString("user"));
			// Only the shape of the date is checked: a four-digit year, then two digits each for
			// month, day, hour, minute and second.
			assertTrue(record.getString("date").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		}
		// Both records share one session, but each has its own eventId.
		assertEquals(first.getString("session"), second.getString("session"));
		assertNotEquals(first.getString("eventId"), second.getString("eventId"));
	}

	@Test
	public void sessionIsKeptWithinThirtySecondsOfLastActivity() throws Exception {
		// The ping starts from a known c.a_3. The value is then moved 20 s and then 31 s into the
		// past, one on each side of the 30 s limit named in the test.
		c.a_3 = System.currentTimeMillis();
		String session = ping(new c()).getString("session");
		c.a_3 = System.currentTimeMillis() - 20 * 1000;
		// A fresh tracker is expected to get the same session at 20 s, so the session is not tied
		// to one instance.
		assertEquals(session, ping(new c()).getString("session"));
		c.a_3 = System.currentTimeMillis() - 31 * 1000;
		assertNotEquals(session, ping(new c()).getString("session"));
	}

	@Test
	public void launchesCarryTheInstanceId() throws Exception {
		// Sets conversion as completed in the Fox stub for this test only. The finally block sets
		// it back to false so that other tests keep the default.
		Fox.setConversionCompleted(true);
		try {
			c tracker = new c();
			// Waits up to 500 × 10 ms = 5 s for the first Fox line, which the test expects to
			// arrive asynchronously after the tracker is built.
			for (int i = 0; i < 500 && sentLines().isEmpty(); i++) {
				Thread.sleep(10);
			}
			String instanceId = ping(tracker).getString("instanceId");
			// The launches are expected in order: the one from construction with a null value,
			// then c.a("100") with value 100, then c.a() with no value, all carrying the ping's
			// instanceId.
			c.a("100");
			c.a();
			assertEquals(List.of("launch value=null instanceId=" + instanceId, "launch value=100 instanceId=" + instanceId,
					"launch instanceId=" + instanceId), sentLines().stream().filter(l -> l.startsWith("launch")).collect(Collectors.toList()));
		} finally {
			Fox.setConversionCompleted(false);
		}
	}
}
