// Stand-in for Dali's JPA project model: an entity's queries read from Java source.
package org.eclipse.jpt.core.context.java;

import java.util.ListIterator;

import org.eclipse.jpt.core.context.QueryContainer;

public interface JavaQueryContainer extends QueryContainer {
	/** In source order, from @NamedQuery and @NamedQueries. */
	ListIterator<JavaNamedQuery> namedQueries();
}
