package oracle.eclipse.tools.common.util;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * An input stream over the UTF-8 bytes of a string.
 */
public class StringInputStream extends ByteArrayInputStream {

	public StringInputStream(String s) {
		super(s.getBytes(StandardCharsets.UTF_8));
	}
}
