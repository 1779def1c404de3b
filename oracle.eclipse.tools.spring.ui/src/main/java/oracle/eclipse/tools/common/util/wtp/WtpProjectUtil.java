package oracle.eclipse.tools.common.util.wtp;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.JavaCore;

/**
 * Project helpers.
 */
public final class WtpProjectUtil {

	private WtpProjectUtil() {
	}

	/**
	 * The projects the project references: its project references and, for a Java project, the
	 * projects on its build path. The project itself is not included; a closed or missing project
	 * gives an empty set.
	 */
	public static Set<IProject> findReferencedProjects(IProject project) {
		Set<IProject> result = new LinkedHashSet<IProject>();
		try {
			Collections.addAll(result, project.getReferencedProjects());
			if (project.hasNature(JavaCore.NATURE_ID)) {
				for (String name : JavaCore.create(project).getRequiredProjectNames()) {
					result.add(project.getWorkspace().getRoot().getProject(name));
				}
			}
		} catch (CoreException e) {
			// closed or missing project: nothing (more) to find
		}
		result.remove(project);
		return result;
	}
}
