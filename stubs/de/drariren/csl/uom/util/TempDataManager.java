// Stand-in for the validator's interface of this name, written from the callers in this project.
package de.drariren.csl.uom.util;

import java.io.File;

/**
 * Temporary files that are removed together.
 *
 */
public interface TempDataManager {

  /**
   * @param prefix the start of the file's name, may be empty
   * @param suffix the end of the file's name, e.g. ".fo"
   * @return a new empty file
   */
  File createTempFile(String prefix, String suffix);

  /**
   * Removes every temporary file and folder of this manager.
   */
  void cleanUp();
}
