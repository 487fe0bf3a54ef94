/*
 * A FileFilter that passes only directories, so File.listFiles returns sub-directories and leaves
 * out plain files such as bundle.xml.
 */
package oracle.opatchauto.core.binary;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories only, for listing the patch directories under a parent.
 */
public class FilterDirectories implements FileFilter
{

  /**
   * @param file
   *          a file under the listed directory
   * @return true when the file is a directory
   */
  public boolean accept(File file)
  {
    return file.isDirectory();
  }

}
