// Stand-in for Dali's JPA project model: a listed class read from Java source.
package org.eclipse.jpt.core.context.java;

import java.util.ListIterator;

import org.eclipse.jpt.core.context.PersistentType;

public interface JavaPersistentType extends PersistentType {
	JavaTypeMapping getMapping();

	/** Fields, or getter properties when @Id/@EmbeddedId sits on a getter; in source order. */
	ListIterator<JavaPersistentAttribute> attributes();
}
