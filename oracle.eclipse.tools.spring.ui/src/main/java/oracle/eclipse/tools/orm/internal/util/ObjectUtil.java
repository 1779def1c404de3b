package oracle.eclipse.tools.orm.internal.util;

import java.util.Objects;

/**
 * Helpers for qualified Java type names and null-safe comparison.
 */
public final class ObjectUtil {

	private ObjectUtil() {
	}

	/**
	 * The unqualified name without any generic parameter: "Order" for "my.orders.Order",
	 * "Type1" for "my.generics.Type1&lt;T&gt;".
	 */
	public static String getClassName(String qualifiedName) {
		String name = eraseGenerics(qualifiedName);
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * The package part of a qualified name: "my.orders" for "my.orders.Order", "" for a name
	 * without a package.
	 */
	public static String getPackageName(String qualifiedName) {
		String name = eraseGenerics(qualifiedName);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(0, i);
	}

	/**
	 * True when both are null or equal.
	 */
	public static boolean equalObjects(Object o1, Object o2) {
		return Objects.equals(o1, o2);
	}

	private static String eraseGenerics(String name) {
		int i = name.indexOf('<');
		return i < 0 ? name : name.substring(0, i);
	}
}
