// Stand-in for the ad-measurement SDK's event (not served): the fields that the tracker reads.
package co.dalrizo.fox.service;

import org.json.JSONObject;

public class FoxEvent {
	public String eventName;
	public String orderId;
	public String sku;
	public String itemName;
	public double price;
	public int quantity;
	public String currency;
	public double value;
	public JSONObject eventInfo;
}
