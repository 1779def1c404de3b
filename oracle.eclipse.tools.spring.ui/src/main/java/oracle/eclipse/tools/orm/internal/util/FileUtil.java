package oracle.eclipse.tools.orm.internal.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * File helpers.
 */
public final class FileUtil {

	private FileUtil() {
	}

	public static byte[] readFile(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * Copies the entries of the bundle below path (e.g. "templates/1.0/orm/") into the same
	 * relative directory of the bundle's state area, overwriting earlier copies, and returns that
	 * directory. Used when the bundle is a jar, so that its files can be read as java.io.Files.
	 *
	 * @param url the resolved (jar) URL of path; the entries are read through the bundle
	 */
	public static File extractFilesFromBundle(URL url, Bundle bundle, String path) throws IOException {
		String prefix = "/" + path.replaceAll("^/+|/+$", "") + "/";
		File dir = Platform.getStateLocation(bundle).append(prefix).toFile();
		Enumeration<URL> entries = bundle.findEntries(prefix, "*", true);
		while (entries != null && entries.hasMoreElements()) {
			URL entry = entries.nextElement();
			String entryPath = entry.getPath();
			if (entryPath.endsWith("/") || !entryPath.startsWith(prefix)) {
				continue;
			}
			File target = new File(dir, entryPath.substring(prefix.length()));
			target.getParentFile().mkdirs();
			try (InputStream in = entry.openStream()) {
				Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		dir.mkdirs();
		return dir;
	}
}
