/*
 * Stand-in for the patch SDK, which no registry serves: only what SessionPatches calls.
 * A patch's files/ directory mirrors the home that it updates, and a home keeps a copy of each
 * patch applied to it at HOME/.patch_storage/PATCH_ID; every answer is read from those directories.
 */
package oracle.opatch.opatchsdk;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Tells whether a patch updates the Java VM component, and where its files of a given name lie.
 */
public class OJVMHelper
{

  /**
   * @param patchLoc
   *          a patch directory
   * @return true when the patch holds files/javavm
   */
  public boolean isOJVMPatchForPatchApply(String patchLoc)
  {
    return new File(patchLoc, "files" + File.separator + "javavm")
        .isDirectory();
  }

  /**
   * @param patchLoc
   *          a patch directory
   * @param libName
   *          the file name looked for
   * @return the sorted paths of the files named libName under the patch's files/ directory;
   *         empty when there are none
   */
  public List<String> getFileLocationForPatchApply(String patchLoc,
      String libName)
  {
    Path files = new File(patchLoc, "files").toPath();
    if (!Files.isDirectory(files))
    {
      return new ArrayList<String>();
    }
    try (Stream<Path> paths = Files.walk(files))
    {
      return paths
          .filter(p -> Files.isRegularFile(p)
              && p.getFileName().toString().equals(libName))
          .map(Path::toString).sorted().collect(Collectors.toList());
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * @param home
   *          the home the patch was applied to
   * @param patchID
   *          the applied patch's ID
   * @return true when the home's copy of the patch holds files/javavm; false when it has none
   */
  public boolean isOJVMPatchForPatchRollback(String home, String patchID)
  {
    return isOJVMPatchForPatchApply(storedPatch(home, patchID));
  }

  /**
   * @param home
   *          the home the patch was applied to
   * @param libName
   *          the file name looked for
   * @param patchID
   *          the applied patch's ID
   * @return the sorted paths of the files named libName under files/ of the home's copy of the
   *         patch; empty when there are none
   */
  public List<String> getFileLocationForPatchRollback(String home,
      String libName, String patchID)
  {
    return getFileLocationForPatchApply(storedPatch(home, patchID), libName);
  }

  // the copy of an applied patch that the home keeps
  private String storedPatch(String home, String patchID)
  {
    return home + File.separator + ".patch_storage" + File.separator
        + patchID;
  }

}
