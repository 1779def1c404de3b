// Stand-in for Dali's JPA project model: a project with the JPA facet.
package org.eclipse.jpt.core;

import org.eclipse.jpt.core.context.JpaRootContextNode;

public interface JpaProject {
	JpaRootContextNode getRootContextNode();
}
