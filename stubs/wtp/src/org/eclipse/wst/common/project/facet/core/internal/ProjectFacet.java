// Stand-in for WTP's facet registry: facets, versions and INSTALL actions declared under
// extension point org.eclipse.wst.common.project.facet.core.facets.
package org.eclipse.wst.common.project.facet.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jst.common.project.facet.core.libprov.LibraryFacetInstallConfig;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;
import org.eclipse.wst.common.project.facet.core.IDelegate;
import org.eclipse.wst.common.project.facet.core.IProjectFacet;
import org.eclipse.wst.common.project.facet.core.IProjectFacetVersion;

public final class ProjectFacet implements IProjectFacet {
	private static Map<String, ProjectFacet> registry;

	private final String id;
	private String label;
	private boolean declared;
	private final Map<String, IProjectFacetVersion> versions = new LinkedHashMap<>();
	private final List<IConfigurationElement> installActions = new ArrayList<>();

	private ProjectFacet(String id) {
		this.id = id;
	}

	private static synchronized Map<String, ProjectFacet> registry() {
		if (registry == null) {
			registry = new HashMap<>();
			for (IConfigurationElement e : Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.wst.common.project.facet.core.facets")) {
				switch (e.getName()) {
				case "project-facet" -> {
					ProjectFacet f = get(e.getAttribute("id"));
					f.declared = true;
					for (IConfigurationElement l : e.getChildren("label")) {
						f.label = l.getValue();
					}
				}
				case "project-facet-version" -> get(e.getAttribute("facet")).version(e.getAttribute("version"));
				// Only top-level actions naming a facet are read; WTP also takes actions nested in
				// project-facet-version, which are skipped here.
				case "action" -> {
					if ("INSTALL".equals(e.getAttribute("type"))) {
						get(e.getAttribute("facet")).installActions.add(e);
					}
				}
				default -> { }
				}
			}
		}
		return registry;
	}

	public static synchronized ProjectFacet get(String id) {
		// An unknown id registers a new undeclared facet here; WTP's getProjectFacet throws
		// IllegalArgumentException instead.
		return registry().computeIfAbsent(id, ProjectFacet::new);
	}

	public static synchronized Set<IProjectFacet> declared() {
		Set<IProjectFacet> result = new LinkedHashSet<>();
		registry().values().stream().filter(f -> f.declared).forEach(result::add);
		return result;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label == null ? id : label;
	}

	public synchronized IProjectFacetVersion getVersion(String version) {
		// An unknown version gives null here; WTP's getVersion throws IllegalArgumentException.
		return versions.get(version);
	}

	public synchronized Set<IProjectFacetVersion> getVersions() {
		return new LinkedHashSet<>(versions.values());
	}

	/** The version with this string, made known if it is not yet. */
	synchronized IProjectFacetVersion version(String version) {
		return versions.computeIfAbsent(version, v -> new Version(this, v));
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/** The id of the INSTALL action for this version (one without a version attribute covers all), or null. */
	public String installActionId(IProjectFacetVersion fv) {
		IConfigurationElement action = installAction(fv);
		return action == null ? null : action.getAttribute("id");
	}

	/** The config from the install action's config factory (its facet version set when it is a library config), or null. */
	public Object createConfig(IProjectFacetVersion fv) throws CoreException {
		Object config = create(installAction(fv), "config-factory") instanceof IActionConfigFactory f ? f.create() : null;
		if (config instanceof LibraryFacetInstallConfig c) {
			c.setProjectFacetVersion(fv);
		}
		return config;
	}

	/** Runs the install action's delegate, if it has one. */
	void install(IProject project, IProjectFacetVersion fv, Object config, IProgressMonitor monitor) throws CoreException {
		if (create(installAction(fv), "delegate") instanceof IDelegate delegate) {
			delegate.execute(project, fv, config, monitor);
		}
	}

	private IConfigurationElement installAction(IProjectFacetVersion fv) {
		for (IConfigurationElement action : installActions) {
			String v = action.getAttribute("version");
			// Only exact versions in a comma list match; WTP reads this attribute as a version
			// expression, so a range or * matches nothing here.
			if (v == null || Arrays.asList(v.split(",")).contains(fv.getVersionString())) {
				return action;
			}
		}
		return null;
	}

	private static Object create(IConfigurationElement action, String child) throws CoreException {
		IConfigurationElement[] elements = action == null ? new IConfigurationElement[0] : action.getChildren(child);
		return elements.length == 0 ? null : elements[0].createExecutableExtension("class");
	}

	private record Version(IProjectFacet getProjectFacet, String getVersionString) implements IProjectFacetVersion {
		@Override
		public String toString() {
			return getProjectFacet.getLabel() + " " + getVersionString;
		}
	}
}
