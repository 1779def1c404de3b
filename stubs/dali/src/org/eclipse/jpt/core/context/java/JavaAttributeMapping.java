// Stand-in for Dali's JPA project model: an attribute mapping read from Java source.
package org.eclipse.jpt.core.context.java;

import org.eclipse.jpt.core.context.AttributeMapping;

public interface JavaAttributeMapping extends AttributeMapping {
}
