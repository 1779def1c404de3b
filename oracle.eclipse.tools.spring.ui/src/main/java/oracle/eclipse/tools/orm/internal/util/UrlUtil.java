package oracle.eclipse.tools.orm.internal.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for file and jar URLs.
 */
public final class UrlUtil {

	private UrlUtil() {
	}

	/**
	 * The last segment of the URL's path, decoded: "applicationContext.xml" for
	 * file:/ws/p/WebContent/WEB-INF/applicationContext.xml.
	 */
	public static String getUrlFileName(URL url) {
		String path = url.getPath();
		if (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
	}

	/**
	 * True for a URL that points into a jar (jar:file:/.../x.jar!/entry).
	 */
	public static boolean isJarUrl(URL url) {
		return "jar".equals(url.getProtocol());
	}

	/**
	 * The file or directory a file: URL points to; null for other protocols. Unencoded URLs (as
	 * FileLocator.resolve returns them, with spaces) are accepted too.
	 */
	public static File getUrlFile(URL url) {
		if (!"file".equals(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}
}
