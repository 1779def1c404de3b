// Stand-in for Dali's JPA project model: an @EmbeddedId attribute.
package org.eclipse.jpt.core.context;

public interface EmbeddedIdMapping extends AttributeMapping {
}
