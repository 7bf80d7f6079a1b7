// Stand-in for the ad-measurement SDK's event record (not served): the fields that the tracker
// sets.
package co.dalrizo.fox.b;

import org.json.JSONObject;

public class a {
	public enum a_2 { AnalyticsEventTrackTransaction, AnalyticsEventTrackEvent }

	public int a_3;
	public a_2 b_3;
	public String c_3;
	public String d;
	public String e;
	public String f;
	public String g;
	public double i;
	public String j;
	public String k;
	public String l;
	public double m;
	public int n;
	public String o;
	public String r;
	public String s;
	public JSONObject t;
	public JSONObject u;
}
