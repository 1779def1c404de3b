// Stand-in for Dali's JPA project model: an @Id attribute.
package org.eclipse.jpt.core.context;

public interface IdMapping extends AttributeMapping {
}
