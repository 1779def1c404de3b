package oracle.eclipse.tools.orm.internal.util;

/**
 * String helpers for generated names.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * "Customer" -&gt; "customer"; null and "" are returned unchanged.
	 */
	public static String initLower(String s) {
		if (s == null || s.isEmpty()) {
			return s;
		}
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * "customerDao" -&gt; "CustomerDao"; null and "" are returned unchanged.
	 */
	public static String initUpper(String s) {
		if (s == null || s.isEmpty()) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	/**
	 * null for null or "", otherwise the string itself.
	 */
	public static String nullIfEmpty(String s) {
		return s == null || s.isEmpty() ? null : s;
	}
}
