// Stand-in for Dali's JPA project model: a <persistence-unit>.
package org.eclipse.jpt.core.context.persistence;

import java.util.ListIterator;

public interface PersistenceUnit {
	String getName();

	/** The <class> elements in file order. */
	ListIterator<ClassRef> classRefs();
}
