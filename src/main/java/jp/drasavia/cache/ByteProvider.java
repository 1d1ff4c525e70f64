/*
 * Writes some content to a caller-supplied output stream.
 */
package jp.drasavia.cache;

import java.io.IOException;
import java.io.OutputStream;

public interface ByteProvider {

    void writeTo(OutputStream os) throws IOException;
}
