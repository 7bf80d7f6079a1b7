// Stand-in for the ad-measurement SDK's entry point (not served). No conversion is completed
// unless a test's own call sets it.
package co.dalrizo.fox;

public class Fox {
	private static boolean conversionCompleted = false;

	public static boolean isConversionCompleted() {
		return conversionCompleted;
	}

	public static void setConversionCompleted(boolean completed) {
		conversionCompleted = completed;
	}
}
