// Stand-in for Dali's JPA project model: an @Entity read from Java source.
package org.eclipse.jpt.core.context.java;

import org.eclipse.jpt.core.context.Entity;

public interface JavaEntity extends Entity, JavaTypeMapping {
	JavaQueryContainer getQueryContainer();
}
