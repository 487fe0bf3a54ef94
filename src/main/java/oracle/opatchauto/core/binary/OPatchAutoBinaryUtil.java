/*
 * Classifies a patch directory only by the files it holds. etc/config/inventory.xml marks a
 * one-off patch, and the same file with a composite patch_type marks a composite. A top-level
 * bundle.xml marks a system patch, whose sub-patches are its immediate sub-directories that hold
 * inventory.xml. Every check reads the disk at call time and nothing is cached. The build methods
 * wrap a path, a status and a reason in a PatchResult.
 */
package oracle.opatchauto.core.binary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the layout of patch directories on disk and builds the results of their registration.
 */
public class OPatchAutoBinaryUtil
{

  /**
   * This is a relative path built with the platform separator, so on Unix it reads
   * etc/config/inventory.xml; it is always resolved against a patch directory with new
   * File(parent, child).
   */
  private static final String INVENTORY = "etc" + File.separator + "config"
      + File.separator + "inventory.xml";

  /**
   * @param locn
   *          a location given by the user
   * @return true when the location exists and is a directory
   */
  public static boolean checkValidLocn(String locn)
  {
    // Null is rejected before File is built, because new File(null) throws NullPointerException; a
    // path that names a regular file gives false.
    return locn != null && new File(locn).isDirectory();
  }

  /**
   * @param patchLocn
   *          a patch directory
   * @return true when the directory holds etc/config/inventory.xml
   */
  public static boolean isOneOff(String patchLocn)
  {
    // Only the file's presence is checked, so a composite patch passes here too, and so does an
    // inventory.xml that cannot be parsed.
    return new File(patchLocn, INVENTORY).isFile();
  }

  /**
   * A composite patch holds etc/config/inventory.xml with an element
   * &lt;patch_type value="composite"/&gt;.
   * 
   * @param patchLocn
   *          a patch directory
   * @return true when the patch declares itself composite
   * @throws Exception
   *           when inventory.xml cannot be read or parsed
   */
  public static boolean isComposite(String patchLocn) throws Exception
  {
    // Without inventory.xml the answer is false, and no parsing is done.
    if (!isOneOff(patchLocn))
    {
      return false;
    }
    // getElementsByTagName searches the whole document at any depth; malformed XML makes parse
    // throw, and that exception is passed on to the caller.
    NodeList patchTypes = DocumentBuilderFactory.newInstance()
        .newDocumentBuilder().parse(new File(patchLocn, INVENTORY))
        .getElementsByTagName("patch_type");
    for (int i = 0; i < patchTypes.getLength(); i++)
    {
      // getAttribute gives an empty string when the attribute is missing, so such an element never
      // matches; the first match returns at once.
      if ("composite".equals(((Element) patchTypes.item(i))
          .getAttribute("value")))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * @param patchLocn
   *          a patch directory
   * @return true when the directory holds bundle.xml at its top
   */
  public static boolean isSystemPatch(String patchLocn)
  {
    return new File(patchLocn, "bundle.xml").isFile();
  }

  /**
   * @param patchLocn
   *          a system patch directory
   * @return the canonical paths of its immediate sub-directories that are one-off or composite
   *         patches, sorted by name; empty when there are none
   * @throws IOException
   *           when a canonical path cannot be resolved
   */
  public static List<String> getSubPatchesInSystemPatch(String patchLocn)
      throws IOException
  {
    List<String> subPatches = new ArrayList<String>();
    // listFiles returns null when patchLocn is not a readable directory, and Arrays.sort would
    // then throw NullPointerException, so the caller must pass an existing directory.
    File[] dirs = new File(patchLocn).listFiles(new FilterDirectories());
    // Files sort by path name, so 30001 comes before 30002 whatever order the file system lists
    // them in.
    Arrays.sort(dirs);
    for (File dir : dirs)
    {
      // a composite patch holds inventory.xml too, so this admits both types
      if (isOneOff(dir.getPath()))
      {
        // The canonical path resolves .. and symbolic links, so the same directory reached by
        // different routes gives the same string.
        subPatches.add(dir.getCanonicalPath());
      }
    }
    return subPatches;
  }

  /**
   * @param patchLocn
   *          the registered patch
   * @return a successful result for the patch
   */
  public static PatchResult buildSuccessfulPR(String patchLocn)
  {
    // A successful result always carries an empty reason.
    return new PatchResult(patchLocn, PatchResult.Status.SUCCESSFUL, "");
  }

  /**
   * @param patchLocn
   *          the skipped directory
   * @param reason
   *          why it was skipped
   * @return a skipped result for the directory
   */
  public static PatchResult buildSkippedPR(String patchLocn, String reason)
  {
    return new PatchResult(patchLocn, PatchResult.Status.SKIPPED, reason);
  }

  /**
   * @param patchLocn
   *          the failed directory
   * @param reason
   *          why it failed
   * @return a failed result for the directory
   */
  public static PatchResult buildFailedPR(String patchLocn, String reason)
  {
    return new PatchResult(patchLocn, PatchResult.Status.FAILED, reason);
  }

}
