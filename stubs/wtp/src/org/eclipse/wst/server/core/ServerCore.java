// Stand-in for WTP's server core: the server runtimes the user lists on the "Server Runtimes" preference
// page, kept in this bundle's instance preferences as lines "name=runtimeTypeId".
package org.eclipse.wst.server.core;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.InstanceScope;

public final class ServerCore {
	/** Instance preference node and key of the runtime lines. */
	public static final String PREFERENCES = "org.eclipse.wst.stub", RUNTIMES = "runtimes";

	private record Runtime(String getName, IRuntimeType getRuntimeType) implements IRuntime {
	}

	private record RuntimeType(String getId) implements IRuntimeType {
	}

	private ServerCore() {
	}

	public static IRuntime[] getRuntimes() {
		return InstanceScope.INSTANCE.getNode(PREFERENCES).get(RUNTIMES, "").lines().map(l -> l.split("=", 2))
				.filter(p -> p.length == 2 && !p[0].isBlank())
				.map(p -> new Runtime(p[0].trim(), findRuntimeType(p[1].trim()))).toArray(IRuntime[]::new);
	}

	/** The runtime with this name, or null. */
	public static IRuntime findRuntime(String name) {
		return Arrays.stream(getRuntimes()).filter(r -> r.getName().equals(name)).findFirst().orElse(null);
	}

	/** The runtime type with this id (equal for equal ids). */
	public static IRuntimeType findRuntimeType(String id) {
		return new RuntimeType(id);
	}
}
