// Stand-in for Dali's JPA project model: a class listed in a persistence unit.
package org.eclipse.jpt.core.context;

import java.util.ListIterator;

public interface PersistentType {
	/** The fully qualified class name. */
	String getName();

	/** Null when the class is not an entity. */
	TypeMapping getMapping();

	ListIterator<? extends PersistentAttribute> attributes();
}
