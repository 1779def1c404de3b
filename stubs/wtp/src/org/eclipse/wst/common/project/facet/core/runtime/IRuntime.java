// Stand-in for WTP's facet runtime: the primary runtime a faceted project targets, known by name.
package org.eclipse.wst.common.project.facet.core.runtime;

public interface IRuntime {
	String getName();
}
