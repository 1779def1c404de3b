// Stand-in for Dali's JPA project model: a field or property read from Java source.
package org.eclipse.jpt.core.context.java;

import org.eclipse.jpt.core.context.PersistentAttribute;
import org.eclipse.jpt.core.resource.java.JavaResourcePersistentAttribute;

public interface JavaPersistentAttribute extends PersistentAttribute {
	JavaAttributeMapping getMapping();

	JavaResourcePersistentAttribute getResourcePersistentAttribute();
}
