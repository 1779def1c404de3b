// Stand-in for Dali's JPA project model: a class mapping read from Java source.
package org.eclipse.jpt.core.context.java;

import org.eclipse.jpt.core.context.TypeMapping;

public interface JavaTypeMapping extends TypeMapping {
}
