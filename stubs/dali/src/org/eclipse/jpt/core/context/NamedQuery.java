// Stand-in for Dali's JPA project model: a @NamedQuery.
package org.eclipse.jpt.core.context;

public interface NamedQuery {
	String getName();

	String getQuery();
}
