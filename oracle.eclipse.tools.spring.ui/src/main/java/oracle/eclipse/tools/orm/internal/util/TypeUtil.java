package oracle.eclipse.tools.orm.internal.util;

import java.util.Map;

/**
 * Helpers for Java type names in generated source.
 */
public final class TypeUtil {

	private static final Map<String, String> WRAPPERS = Map.of(
			"boolean", "java.lang.Boolean", "byte", "java.lang.Byte", "char", "java.lang.Character",
			"short", "java.lang.Short", "int", "java.lang.Integer", "long", "java.lang.Long",
			"float", "java.lang.Float", "double", "java.lang.Double");

	private TypeUtil() {
	}

	/**
	 * True for the eight primitive type names ("int", "boolean", ...).
	 */
	public static boolean isPrimitive(String typeName) {
		return WRAPPERS.containsKey(typeName);
	}

	/**
	 * The qualified wrapper class of a primitive type: "int" -&gt; "java.lang.Integer"; null for
	 * any other name.
	 */
	public static String primitiveToClass(String typeName) {
		return WRAPPERS.get(typeName);
	}

	/**
	 * Drops the package of types that need no import because they are in java.lang:
	 * "java.lang.String" -&gt; "String". Other names (including java.lang sub-packages such as
	 * java.lang.reflect) are returned unchanged.
	 */
	public static String unQualifyImplicit(String typeName) {
		final String lang = "java.lang.";
		if (typeName != null && typeName.startsWith(lang) && typeName.indexOf('.', lang.length()) < 0) {
			return typeName.substring(lang.length());
		}
		return typeName;
	}
}
