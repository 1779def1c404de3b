// Stand-in for Dali's JPA project model: the <persistence> element.
package org.eclipse.jpt.core.context.persistence;

import java.util.ListIterator;

public interface Persistence {
	/** In file order. */
	ListIterator<PersistenceUnit> persistenceUnits();
}
