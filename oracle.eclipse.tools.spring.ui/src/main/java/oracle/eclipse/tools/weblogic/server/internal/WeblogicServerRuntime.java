package oracle.eclipse.tools.weblogic.server.internal;

import org.eclipse.wst.server.core.IRuntimeType;
import org.eclipse.wst.server.core.ServerCore;

/**
 * The WebLogic Server runtime types known to the Spring tools.
 */
public final class WeblogicServerRuntime {

	/**
	 * The id of the WebLogic Server 10.3 runtime type; server runtimes of this type get web
	 * services generated for WebLogic 10.3.
	 */
	public static final String RUNTIME_TYPE_ID_10_3 = "oracle.weblogic.103.runtime";

	public static final IRuntimeType RUNTIME_TYPE_10_3 = ServerCore.findRuntimeType(RUNTIME_TYPE_ID_10_3);

	private WeblogicServerRuntime() {
	}
}
