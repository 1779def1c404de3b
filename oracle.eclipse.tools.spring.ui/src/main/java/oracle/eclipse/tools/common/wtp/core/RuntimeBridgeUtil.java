package oracle.eclipse.tools.common.wtp.core;

import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.ServerCore;

/**
 * Maps faceted-project runtimes to server runtimes.
 */
public final class RuntimeBridgeUtil {

	private RuntimeBridgeUtil() {
	}

	/**
	 * The server runtime of the same name as the facet runtime; null for null or when there is no
	 * such server runtime.
	 */
	public static IRuntime bridge(org.eclipse.wst.common.project.facet.core.runtime.IRuntime runtime) {
		return runtime == null ? null : ServerCore.findRuntime(runtime.getName());
	}
}
