// Stand-in for Dali's JPA project model: a @NamedQuery read from Java source.
package org.eclipse.jpt.core.context.java;

import org.eclipse.jpt.core.context.NamedQuery;

public interface JavaNamedQuery extends NamedQuery {
}
