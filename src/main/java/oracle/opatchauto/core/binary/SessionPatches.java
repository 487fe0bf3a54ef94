package oracle.opatchauto.core.binary;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.OJVMHelper;
import oracle.opatch.opatchsdk.OJVMHelperFactory;

public class SessionPatches
{

  // default constructor
  public SessionPatches()
  {

  }

  public enum PatchType
  {
    /**
     * ERROR covers a bad location or a detection failure. UNKNOWN covers a readable directory with
     * no recognised layout. Both are treated as invalid throughout.
     */
    ONE_OFF, COMPOSITE, SYSTEM_PATCH, ERROR, UNKNOWN
  }

  private ArrayList<String> registeredPatchLocations = new ArrayList<String>();

  private ArrayList<String> registeredParentLocations = new ArrayList<String>();

  private ArrayList<String> rollbackPatchIDs = new ArrayList<String>();

  // methods

  /**
   * Finds the type of patch specified by the user
   * 
   * @param patchLocn
   *          The directory where patch is located
   * @return A value in the PatchType Enum
   */
  public static PatchType getPatchType(String patchLocn)
  {

    // checks if the patch location exists as a valid directory
    if (!OPatchAutoBinaryUtil.checkValidLocn(patchLocn))
    {
      OACLogger
          .info("INVALID: Either this location does not exist or it is not a Directory.");
      return PatchType.ERROR;
    }

    try
    {
      // Order matters: a location that passes more than one check gets the earliest type, so
      // system patch wins over composite, and composite over one-off.
      if (OPatchAutoBinaryUtil.isSystemPatch(patchLocn))
      {
        return PatchType.SYSTEM_PATCH;
      }
      else if (OPatchAutoBinaryUtil.isComposite(patchLocn))
      {
        return PatchType.COMPOSITE;
      }
      else if (OPatchAutoBinaryUtil.isOneOff(patchLocn))
      {
        return PatchType.ONE_OFF;
      }
    }
    catch (Exception e)
    {
      // Any failure while inspecting the patch reports ERROR rather than propagating.
      return PatchType.ERROR;
    }
    // Reached only when the location is a valid directory but matches no known patch layout.
    return PatchType.UNKNOWN;

  }

  /**
   * Checks if the patch location is valid or not
   * 
   * @param patchLocn
   *          Patch path specified by the user
   * @return true or false based on validity of the patch location
   */
  public static boolean isPatchValid(String patchLocn)
  {
    boolean isPatchValid = true;
    PatchType patchType = getPatchType(patchLocn);
    if (patchType == PatchType.ERROR || patchType == PatchType.UNKNOWN)
    {
      isPatchValid = false;
    }

    return isPatchValid;
  }

  /**
   * Reads the parent specified and returns all the patches inside it.
   * 
   * @param parentLocn
   *          The specified parent location
   * @return ArrayList of all the valid patches inside the location
   */
  public static ArrayList<String> readParentLocation(String parentLocn)
  {
    ArrayList<String> completePatchList = new ArrayList<String>();
    File parentDirectory = new File(parentLocn);

    File[] patchDirlist = parentDirectory
        .listFiles(new FilterDirectories());
    // null when the parent is missing, not a directory or unreadable: no patches inside it
    if (patchDirlist == null)
    {
      return completePatchList;
    }

    for (File patchDir : patchDirlist)
    {
      String patchLocation = "";
      try
      {
        // The canonical form is recorded, so symbolic links and relative segments are resolved
        // before registration and duplicate checks.
        patchLocation = patchDir.getCanonicalPath();
        PatchType patchType = getPatchType(patchLocation);

        if (patchType == PatchType.ERROR || patchType == PatchType.UNKNOWN)
        {
          OACLogger.info("Unable to detect patch type of \"" + patchLocation
              + "\". This directory will be ignored.");

        }
        else if (PatchType.SYSTEM_PATCH == patchType)
        {
          List<String> innerPatches = OPatchAutoBinaryUtil
              .getSubPatchesInSystemPatch(patchLocation);
          // A system patch counts only if it holds at least one sub-patch. An empty one is skipped
          // like an unrecognised directory.
          if (innerPatches.size() < 1)
          {
            OACLogger
                .info("Unable to locate valid patches inside \""
                    + patchLocation + "\". This directory will be ignored.");
          }
          else
          {
            completePatchList.add(patchLocation);
          }
        }

        else if (PatchType.ONE_OFF == patchType
            || PatchType.COMPOSITE == patchType)
        {
          completePatchList.add(patchLocation);
        }
      }
      catch (Exception e)
      {
        OACLogger.info("Error handling this patch location \"" + patchLocation
            + "\". This directory will be ignored.");
        OACLogger.printStackTrace(e);
      }
    }

    return completePatchList;

  }

  /**
   * @param patchLocn
   *          patch path for which all subpatches are required
   * @return List of subpatches
   */
  public static List<String> getAllSubpatches(String patchLocn)
  {

    // Never returns null. Errors and unrecognised types give an empty list, and a one-off or
    // composite patch gives a one-element list holding its own path.
    List<String> innerPatches = new ArrayList<String>();
    try
    {
      PatchType pt = getPatchType(patchLocn);

      if (pt == PatchType.ERROR || pt == PatchType.UNKNOWN)
      {
        OACLogger
            .info("INVALID: Unable to detect patch type of this location: "
                + patchLocn);
        return new ArrayList<String>();
      }
      if (PatchType.SYSTEM_PATCH == pt)
      {
        innerPatches = OPatchAutoBinaryUtil
            .getSubPatchesInSystemPatch(patchLocn);
        if (innerPatches.size() < 1)
        {
          OACLogger
              .info("INVALID: Unable to locate valid patches inside this SystemPatch: "
                  + patchLocn);
          return new ArrayList<String>();
        }
        else
          return innerPatches;
      }
      else if (PatchType.ONE_OFF == pt || PatchType.COMPOSITE == pt)
      {
        innerPatches.add(patchLocn);
        return innerPatches;
      }
      return innerPatches;

    }
    catch (Exception e)
    {
      OACLogger.info("ERROR handling this patch location: " + patchLocn);
      OACLogger.printStackTrace(e);
      return new ArrayList<String>();
    }
  }

  /**
   * Invokes the SDK to determine whether any of the patches--including all the
   * subpatches present in an SP or CP--is an OJVM patch.
   * When there is no patch location, the patches inside phBaseDir are checked.
   * For rollback using patch ID, the patch location is null.
   * Uses getOJVMPatchPathOrID to get the path or ID of the OJVM patch.
   * @param home
   * @param rollbackUsingID
   * @param rollback
   * @param patchID
   * @param patchLoc
   * @param phBaseDir
   * @return boolean value
   * 		   true indicating OJVM patching is to be performed.
   */
  public static boolean isOJVMPatching(String home, boolean rollbackUsingID,
      boolean rollback, String patchID, String patchLoc, String phBaseDir)
  {
    String patchPath = getOJVMPatchPathOrID(home, rollbackUsingID, rollback,
        patchID, patchLoc, phBaseDir);
    // Both a patch path and a rollback ID count as OJVM patching.
    if (patchPath != null && patchPath.length() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Returns the first OJVM patch found, or null. For rollback by ID the result is the ID itself;
   * otherwise it is a sub-patch path. Both rollback branches count a patch only when the SDK also
   * reports at least one classes.bin location for it.
   */
  public static String getOJVMPatchPathOrID(String home,
      boolean rollbackUsingID, boolean rollback, String patchID,
      String patchLoc, String phBaseDir)
  {
    OJVMHelper ojvmHelper = OJVMHelperFactory.getInstance();
    // Rollback by ID ignores patchLoc and phBaseDir entirely.
    if (rollbackUsingID)
    {
      if (patchID != null)
      {
        if (ojvmHelper.isOJVMPatchForPatchRollback(home, patchID))
        {
          // need to check for classes.bin
          if (null != ojvmHelper.getFileLocationForPatchRollback(home,
              "classes.bin", patchID)
              && ojvmHelper.getFileLocationForPatchRollback(home,
                  "classes.bin", patchID).size() > 0)
          {
            return patchID;
          }
        }
      }
      return null;
    }
    List<String> innerPatches;
    // A non-empty patchLoc takes precedence. An empty string falls through to the phBaseDir scan,
    // the same as null.
    if (patchLoc != null && patchLoc.length() > 0)
    {
      innerPatches = getAllSubpatches(patchLoc);
      for (String individualPatch : innerPatches)
      {
        // In rollback the SDK is queried by patch ID, taken as the sub-patch's directory name,
        // e.g. ".../12345678" gives "12345678".
        if (rollback)
        {
          String pid = new File(individualPatch).getName();
          try
          {
            if (ojvmHelper.isOJVMPatchForPatchRollback(home, pid))
            {
              // need to check for classes.bin
              if (null != ojvmHelper.getFileLocationForPatchRollback(home,
                  "classes.bin", pid)
                  && ojvmHelper.getFileLocationForPatchRollback(home,
                      "classes.bin", pid).size() > 0)
              {

                return individualPatch;
              }
            }
          }
          catch (Exception e)
          {
            // An SDK failure on one sub-patch only skips it. The apply branch has no such guard,
            // so its exceptions propagate to the caller.
            continue;
          }
        }
        else
        {
          if (ojvmHelper.isOJVMPatchForPatchApply(individualPatch))
          {
            return individualPatch;
          }
        }
      }
    }
    else if (phBaseDir != null)
    {
      // Every valid patch directory under phBaseDir is expanded into its sub-patches, and the
      // first OJVM match wins.
      ArrayList<String> patchesInsideParentDir = readParentLocation(phBaseDir);
      if (patchesInsideParentDir.size() < 1)
      {
        OACLogger.info("No valid patches inside the patch location\n");
      }
      else
      {
        for (String path : patchesInsideParentDir)
        {
          innerPatches = getAllSubpatches(path);
          for (String individualPatch : innerPatches)
          {
            if (rollback)
            {
              String pid = new File(individualPatch).getName();
              try
              {
                if (ojvmHelper.isOJVMPatchForPatchRollback(home, pid))
                {
                  // need to check for classes.bin
                  if (null != ojvmHelper.getFileLocationForPatchRollback(home,
                      "classes.bin", pid)
                      && ojvmHelper.getFileLocationForPatchRollback(home,
                          "classes.bin", pid).size() > 0)
                  {
                    return individualPatch;
                  }
                }
              }
              catch (Exception e)
              {
                continue;
              }
            }
            else
            {
              if (ojvmHelper.isOJVMPatchForPatchApply(individualPatch))
              {
                return individualPatch;
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the first file location of the given library for the OJVM apply
   * operation
   * @param patch
   * @param libName
   * @return first file location reported by the SDK
   */
  public static String getFileLocationForPatchApply(String patch, String libName)
  {
    OJVMHelper ojvmHelper = OJVMHelperFactory.getInstance();
    // Takes the first entry only. The caller must make sure the SDK reports at least one location,
    // or get(0) throws.
    return ojvmHelper.getFileLocationForPatchApply(patch, libName).get(0);

  }

  /**
   * Returns the first file location of the given library, patchID and home for
   * the OJVM rollback operation
   * @param home
   * @param libName
   * @param patchID
   * @return first file location reported by the SDK
   */
  public static String getFileLocationForPatchRollback(String home,
      String libName, String patchID)
  {
    OJVMHelper ojvmHelper = OJVMHelperFactory.getInstance();
    // Same rule as the apply variant: an empty location list makes get(0) throw.
    return ojvmHelper.getFileLocationForPatchRollback(home, libName, patchID)
        .get(0);

  }

  /**
   * This method is used to add all patches inside a parent location
   * 
   * @param parentLocn
   *          The parent location to be registered
   * @return SessionResults - A list of PatchResult(detailed patch level result)
   */
  public SessionResults addParentLocn(String parentLocn)
  {
    SessionResults results = new SessionResults();

    // check for duplicates
    if (registeredParentLocations.contains(parentLocn))
    {
      // warning that parent location already exists
      OACLogger
          .info("WARNING : This parent location has already been registered: "
              + parentLocn);
      return results;
    }

    File parentDirectory = new File(parentLocn);
    File[] patchDirList = parentDirectory
        .listFiles(new FilterDirectories());
    // A parent that is missing, not a directory or unreadable gives one failed result and is not
    // recorded, so it can be added once it is there.
    if (patchDirList == null)
    {
      String reason = "Either this parent location does not exist or it is not a readable "
          + "directory: " + parentLocn;
      OACLogger.info(reason);
      results.addPatchResult(OPatchAutoBinaryUtil.buildFailedPR(parentLocn,
          reason));
      return results;
    }

    for (File patchDir : patchDirList)
    {
      String patchLocation = "";
      String reason = "";
      try
      {
        patchLocation = patchDir.getCanonicalPath();
        PatchType pt = getPatchType(patchLocation);
        if (pt == PatchType.ERROR || pt == PatchType.UNKNOWN)
        {
          reason = "Unable to detect patch type of \"" + patchLocation
              + "\". This directory will be ignored.";
          OACLogger.info(reason);
          // Unrecognised directories are reported as skipped, while an empty system patch and an
          // exception are reported as failed.
          results.addPatchResult(OPatchAutoBinaryUtil.buildSkippedPR(
              patchLocation, reason));
        }
        else if (PatchType.SYSTEM_PATCH == pt)
        {
          List<String> innerPatches = OPatchAutoBinaryUtil
              .getSubPatchesInSystemPatch(patchLocation);
          if (innerPatches.size() < 1)
          {
            reason = "Unable to locate valid patches inside \""
                + patchLocation + "\". This directory will be ignored.";
            OACLogger.info(reason);
            results.addPatchResult(OPatchAutoBinaryUtil.buildFailedPR(
                patchLocation, reason));
          }
          else
          {
            // Each patch goes through addPatch, so a patch already registered on its own yields a
            // skipped result instead of a second entry.
            SessionResults single = this.addPatch(patchLocation);
            results.addPatchResults(single.getAllResults());

          }
        }
        else if (PatchType.ONE_OFF == pt || PatchType.COMPOSITE == pt)
        {
          SessionResults single = this.addPatch(patchLocation);
          results.addPatchResults(single.getAllResults());
        }
      }
      catch (Exception e)
      {
        reason = "Error handling this patch location \"" + patchLocation
            + "\". This directory will be ignored";
        OACLogger.info(reason);
        OACLogger.printStackTrace(e);
        results.addPatchResult(OPatchAutoBinaryUtil.buildFailedPR(
            patchLocation, reason + ":\n" + e.toString()));
      }
    }

    OACLogger.info("Registered this parent location: " + parentLocn);
    // The parent is recorded even when none of its patches were accepted, so calling again with
    // the same string returns no results.
    registeredParentLocations.add(parentLocn);

    if (results.getSuccessfulPatches().size() < 1)
    {
      OACLogger
          .info("WARNING: No VALID patches found inside this parent location: "
              + parentLocn);
    }

    return results;
  }

  /**
   * This method registers a single patch into the patch holder
   * 
   * @param location
   *          Entered by user
   * @return SessionResults - A list of PatchResult(detailed patch level result)
   */
  public SessionResults addPatch(String location)
  {
    SessionResults result = new SessionResults();

    // Stored entries are canonical, so the location is canonicalised before the duplicate check.
    String patchLocn = getAbsolutepath(location);

    if (registeredPatchLocations.contains(patchLocn))
    {
      String reason = "This patch location has already been registered: "
          + patchLocn;
      OACLogger.info("WARNING : " + reason);
      result.addPatchResult(OPatchAutoBinaryUtil.buildSkippedPR(patchLocn,
          reason));
      return result;
    }

    PatchType pt = getPatchType(patchLocn);
    if (pt == PatchType.ERROR || pt == PatchType.UNKNOWN)
    {

      String reason = "Unable to detect patch type at this location: "
          + patchLocn;
      OACLogger.info(reason);
      result.addPatchResult(OPatchAutoBinaryUtil.buildSkippedPR(patchLocn,
          reason));
      return result;
    }
    else
    {
      // Only recognised patches are registered. Rejected locations leave the list unchanged.
      registeredPatchLocations.add(patchLocn);
      OACLogger.console("Patch selected: " + patchLocn + "\n");
      result.addPatchResult(OPatchAutoBinaryUtil
          .buildSuccessfulPR(patchLocn));
      return result;
    }
  }

  // resolves the canonical path, falling back to the absolute path on error
  private String getAbsolutepath(String patchLocn)
  {
    String patchLocation = patchLocn;

    try
    {
      patchLocation = new File(patchLocation).getCanonicalPath();
    }
    catch (IOException e)
    {
      // If the canonical path cannot be resolved, the absolute path keeps links unresolved but is
      // still independent of how the path was typed relative to the working directory.
      patchLocation = new File(patchLocation).getAbsolutePath();
    }

    return patchLocation;
  }

  /**
   * A user specifies a lot of Patch IDs to be rolled back enter them on the
   * cmdline
   * 
   * @param patchIDs
   *          ArrayList of PatchIDs specified by user
   * @return A List of all the patch-IDs
   */
  public List<String> registerRollbackPatchIDs(ArrayList<String> patchIDs)
  {
    // Replaces any earlier IDs and keeps the caller's list object itself, so later changes to that
    // list are seen here.
    rollbackPatchIDs = patchIDs;

    return rollbackPatchIDs;
  }

  /**
   * A method that returns all the Rollback Patch IDs registered.
   * 
   * @return registeredRollbackPatchIDs
   */
  public List<String> getRegisteredRollbackPatchIDs()
  {
    return rollbackPatchIDs;
  }

  // returns all patch locations registered so far, whether added directly or
  // through a parent location
  public List<String> getAllRegisteredPatches()
  {
    // This is the internal list itself, so changes made through it alter the session's
    // registrations.
    return registeredPatchLocations;
  }

  /**
   * 
   * Returns all the parent locations currently registered for the patching
   * session
   * 
   * @return All registered parent-locations as an ArrayList<String>
   */
  public List<String> getAllRegisteredParentLocns()
  {
    return registeredParentLocations;
  }

}
