// Stand-in for Dali's JPA project model: the project's JPA content.
package org.eclipse.jpt.core.context;

import org.eclipse.jpt.core.context.persistence.PersistenceXml;

public interface JpaRootContextNode {
	/** Null when the project's first source folder has no META-INF/persistence.xml. */
	PersistenceXml getPersistenceXml();
}
