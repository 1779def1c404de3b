// Stand-in for WTP's facet property tester: "projectFacet" holds when the resource's project has the
// facet given as the expected value "id" or "id:version".
package org.eclipse.wst.common.project.facet.core.internal;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class FacetPropertyTester extends PropertyTester {
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		String[] idAndVersion = String.valueOf(expectedValue).split(":", 2);
		try {
			FacetedProject fp = FacetedProject.read(((IResource) receiver).getProject(), false);
			IProjectFacetVersion fv = fp == null ? null : fp.getInstalledVersion(ProjectFacet.get(idAndVersion[0]));
			return fv != null && (idAndVersion.length == 1 || fv.getVersionString().equals(idAndVersion[1]));
		} catch (CoreException e) {
			return false;
		}
	}
}
