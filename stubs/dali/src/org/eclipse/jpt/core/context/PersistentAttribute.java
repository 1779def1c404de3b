// Stand-in for Dali's JPA project model: a persistent field or property.
package org.eclipse.jpt.core.context;

public interface PersistentAttribute {
	String getName();

	AttributeMapping getMapping();
}
