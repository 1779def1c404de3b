package oracle.eclipse.tools.common.util.logging;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Writes to the Eclipse error log.
 */
public final class LoggingService {

	private LoggingService() {
	}

	/**
	 * Logs the exception as an error of the bundle pluginId.
	 */
	public static void logException(String pluginId, Throwable t) {
		Platform.getLog(Platform.getBundle(pluginId)).log(new Status(IStatus.ERROR, pluginId, String.valueOf(t.getMessage()), t));
	}
}
