// Stand-in for WTP's facet action config factory: makes the config object that install pages fill and the delegate reads.
package org.eclipse.wst.common.project.facet.core;

import org.eclipse.core.runtime.CoreException;

public interface IActionConfigFactory {
	Object create() throws CoreException;
}
