package oracle.eclipse.tools.orm.internal.util;

/**
 * English grammar helpers for generated names.
 */
public final class GrammarUtil {

	private GrammarUtil() {
	}

	/**
	 * The regular English plural of a noun: Customer -&gt; Customers, Address -&gt; Addresses,
	 * Box -&gt; Boxes, Category -&gt; Categories, Day -&gt; Days. Irregular plurals are not known.
	 */
	public static String pluralise(String noun) {
		if (noun == null || noun.isEmpty()) {
			return noun;
		}
		String lower = noun.toLowerCase();
		if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch")
				|| lower.endsWith("sh")) {
			return noun + "es";
		}
		if (lower.length() > 1 && lower.endsWith("y") && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
			return noun.substring(0, noun.length() - 1) + "ies";
		}
		return noun + "s";
	}
}
