package de.drariren.csl.inspect.common;

import java.io.InputStream;

/**
 * Access to the resources on the class path.
 *
 */
public final class StreamUtils {

  private StreamUtils() {
  }

  /**
   * @param path the resource's path, without a leading slash
   * @return a stream of the classpath resource, or {@code null} if there is none
   */
  public static InputStream getResourceAsStream(String path) {
    // This uses the class loader, so a leading slash finds nothing, unlike
    // Class.getResourceAsStream.
    return StreamUtils.class.getClassLoader().getResourceAsStream(path);
  }
}
