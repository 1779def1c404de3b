// Stand-in for WTP's server runtime type.
package org.eclipse.wst.server.core;

public interface IRuntimeType {
	String getId();
}
