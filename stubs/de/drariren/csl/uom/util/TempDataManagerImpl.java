// Stand-in for the validator's class of this name, written from the callers in this project.
package de.drariren.csl.uom.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Keeps its temporary files in a folder of its own, named by its id, below java.io.tmpdir.
 *
 */
public class TempDataManagerImpl implements TempDataManager {

  private final Path folder;

  public TempDataManagerImpl(String id) {
    try {
      folder = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), id));
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public File createTempFile(String prefix, String suffix) {
    try {
      return Files.createTempFile(folder, prefix, suffix).toFile();
    } catch (IOException ex) {
      throw new UncheckedIOException(ex);
    }
  }

  @Override
  public void cleanUp() {
    File[] files = folder.toFile().listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
    folder.toFile().delete();
  }
}
