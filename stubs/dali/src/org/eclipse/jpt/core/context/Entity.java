// Stand-in for Dali's JPA project model: an @Entity class.
package org.eclipse.jpt.core.context;

public interface Entity extends TypeMapping {
	/** The @Entity name, by default the simple class name. */
	String getName();

	QueryContainer getQueryContainer();
}
