// Stand-in for Dali's JPA project model: an entity's queries.
package org.eclipse.jpt.core.context;

import java.util.ListIterator;

public interface QueryContainer {
	ListIterator<? extends NamedQuery> namedQueries();
}
