// Stand-in for Dali's JPA project model: how an attribute is mapped.
package org.eclipse.jpt.core.context;

public interface AttributeMapping {
}
