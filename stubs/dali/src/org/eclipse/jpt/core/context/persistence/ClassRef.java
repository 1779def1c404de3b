// Stand-in for Dali's JPA project model: a <class> element of a persistence unit.
package org.eclipse.jpt.core.context.persistence;

import org.eclipse.jpt.core.context.java.JavaPersistentType;

public interface ClassRef {
	String getClassName();

	/** Null when the class has no source in the project. */
	JavaPersistentType getJavaPersistentType();
}
