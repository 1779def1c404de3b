// Stand-in for Dali's JPA project model: the source of a field or property.
package org.eclipse.jpt.core.resource.java;

public interface JavaResourcePersistentAttribute {
	/** The type as written, qualified through the file's imports where it resolves; primitives stay as they are. */
	String getTypeName();
}
