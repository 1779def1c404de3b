// Stand-in for WTP's server runtime: a named installation of a runtime type.
package org.eclipse.wst.server.core;

public interface IRuntime {
	String getName();

	IRuntimeType getRuntimeType();
}
