// Stand-in for Dali's JPA project model: an attribute with no id mapping.
package org.eclipse.jpt.core.context;

public interface BasicMapping extends AttributeMapping {
}
