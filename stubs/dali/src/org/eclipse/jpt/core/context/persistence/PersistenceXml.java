// Stand-in for Dali's JPA project model: META-INF/persistence.xml.
package org.eclipse.jpt.core.context.persistence;

public interface PersistenceXml {
	Persistence getPersistence();
}
