/*
 * JUnit 5 tests of the static classification and OJVM lookups of SessionPatches and of the state a
 * session keeps across calls. layOut rebuilds the tree before every test, so no test sees
 * another's changes. A directory's type comes only from which marker files the helpers write:
 * inventory.xml, bundle.xml or classes.bin. The session tests check both the SessionResults of
 * each call and what stays registered across calls. The OJVM rollback tests first call applied so
 * that the home holds a stored copy of patch 30002.
 */
package oracle.opatchauto.core.binary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.opatchauto.core.binary.SessionPatches.PatchType;

/**
 * The public calls of SessionPatches, on patch trees laid out in a temporary folder. The parent
 * holds a one-off patch, a composite patch, a system patch with two sub-patches (30002 an OJVM
 * patch), an empty system patch and a plain directory; the home keeps copies of applied patches.
 */
class SessionPatchesTest
{

  @TempDir
  Path tmp;

  Path parent, oneOff, composite, system, sub1, ojvm, emptySystem, plain, home;

  @BeforeEach
  void layOut() throws IOException
  {
    // toRealPath resolves any symbolic link in the temporary folder, since the expected values are
    // compared with canonical paths, such as those from getCanonicalPath.
    parent = tmp.toRealPath().resolve("patches");
    oneOff = patch(parent.resolve("10001"), "<patch/>");
    composite = patch(parent.resolve("20001"),
        "<patch><patch_type value=\"composite\"/></patch>");
    // write returns the parent directory, so system is the sp directory itself; sp has no
    // inventory.xml, so it can only be a system patch.
    system = write(parent.resolve("sp").resolve("bundle.xml"), "<bundle/>");
    sub1 = patch(system.resolve("30001"), "<patch/>");
    ojvm = patch(system.resolve("30002"), "<patch/>");
    // An empty classes.bin under files/javavm makes 30002 the OJVM patch, while 30001 has no files
    // directory at all.
    write(ojvm.resolve("files/javavm/admin/classes.bin"), "");
    // This is a system patch with no sub-directories, which addParentLocn is expected to report as
    // FAILED.
    emptySystem = write(parent.resolve("empty_sp").resolve("bundle.xml"), "");
    plain = Files.createDirectories(parent.resolve("plain"));
    // home is only a path here and exists on disk only after a test calls applied.
    home = tmp.resolve("home");
  }

  private static Path write(Path file, String text) throws IOException
  {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    // The parent is returned rather than the file, so callers get back the patch or storage
    // directory they built.
    return file.getParent();
  }

  private static Path patch(Path dir, String inventory) throws IOException
  {
    write(dir.resolve("etc/config/inventory.xml"), inventory);
    return dir;
  }

  /**
   * Stores an empty classes.bin in the home's copy of patch id, at
   * .patch_storage/id/files/javavm/admin, and returns that admin directory.
   */
  private Path applied(String id) throws IOException
  {
    return write(home.resolve(".patch_storage").resolve(id)
        .resolve("files/javavm/admin/classes.bin"), "");
  }

  private static List<String> paths(Path... dirs)
  {
    // The expected paths are sorted and turned into strings, so they compare equal to the String
    // lists the code returns in sorted order.
    return Arrays.stream(dirs).map(Path::toString).sorted()
        .collect(Collectors.toList());
  }

  @Test
  void tellsPatchTypeAndValidity()
  {
    assertEquals(PatchType.ONE_OFF, SessionPatches.getPatchType(oneOff.toString()));
    assertEquals(PatchType.COMPOSITE, SessionPatches.getPatchType(composite.toString()));
    assertEquals(PatchType.SYSTEM_PATCH, SessionPatches.getPatchType(system.toString()));
    assertTrue(SessionPatches.isPatchValid(oneOff.toString()));
  }

  @Test
  void invalidLocationsGiveErrorOrUnknown() throws IOException
  {
    // The root element is never closed, so inventory.xml exists but cannot be parsed; that gives
    // ERROR rather than UNKNOWN.
    Path malformed = patch(parent.resolve("bad"), "<patch>");
    // A path that does not exist gives ERROR, while an existing directory without any marker file
    // gives UNKNOWN.
    assertEquals(PatchType.ERROR, SessionPatches.getPatchType(tmp.resolve("none").toString()));
    assertEquals(PatchType.UNKNOWN, SessionPatches.getPatchType(plain.toString()));
    assertEquals(PatchType.ERROR, SessionPatches.getPatchType(malformed.toString()));
    assertFalse(SessionPatches.isPatchValid(plain.toString()));
  }

  @Test
  void readsValidPatchesUnderParent()
  {
    List<String> found = SessionPatches.readParentLocation(parent.toString());
    // No order is asserted for readParentLocation, so the list is sorted first; plain and empty_sp
    // are left out of the expected list.
    found.sort(null);
    assertEquals(paths(oneOff, composite, system), found);
    // A missing parent gives an empty list and no exception.
    assertTrue(SessionPatches.readParentLocation(tmp.resolve("none").toString()).isEmpty());
  }

  @Test
  void expandsSubpatches()
  {
    assertEquals(paths(sub1, ojvm), SessionPatches.getAllSubpatches(system.toString()));
    // A patch that is not a system patch expands to a list holding only itself.
    assertEquals(paths(oneOff), SessionPatches.getAllSubpatches(oneOff.toString()));
  }

  @Test
  void addsPatchOnceAndSkipsUnknown()
  {
    SessionPatches session = new SessionPatches();
    assertEquals(PatchResult.Status.SUCCESSFUL, session.addPatch(oneOff.toString())
        .getAllResults().get(0).getStatus());
    // plain/../10001 is a different string for the same directory, so SKIPPED here shows that
    // duplicates are found through the canonical path.
    String sameCanonical = parent.resolve("plain/../10001").toString();
    assertEquals(PatchResult.Status.SKIPPED, session.addPatch(sameCanonical)
        .getAllResults().get(0).getStatus());
    assertEquals(PatchResult.Status.SKIPPED, session.addPatch(plain.toString())
        .getAllResults().get(0).getStatus());
    assertEquals(paths(oneOff), session.getAllRegisteredPatches());
  }

  @Test
  void addsParentLocationOnce()
  {
    SessionPatches session = new SessionPatches();
    List<PatchResult> results = session.addParentLocn(parent.toString())
        .getAllResults();
    // There is one result per directory directly under parent (10001, 20001, sp, empty_sp and
    // plain); the sub-patches of sp get no results of their own.
    assertEquals(5, results.size());
    for (PatchResult result : results)
    {
      Path dir = Path.of(result.getPatchLocation());
      PatchResult.Status expected = dir.equals(plain) ? PatchResult.Status.SKIPPED
          : dir.equals(emptySystem) ? PatchResult.Status.FAILED
              : PatchResult.Status.SUCCESSFUL;
      assertEquals(expected, result.getStatus(), dir.toString());
    }
    List<String> registered = new ArrayList<String>(session.getAllRegisteredPatches());
    registered.sort(null);
    assertEquals(paths(oneOff, composite, system), registered);
    assertEquals(List.of(parent.toString()), session.getAllRegisteredParentLocns());
    // A parent that is already registered yields no results at all, not SKIPPED ones.
    assertTrue(session.addParentLocn(parent.toString()).getAllResults().isEmpty());
    List<PatchResult> missing = session.addParentLocn(tmp.resolve("none").toString())
        .getAllResults();
    // A missing parent gives a single FAILED result.
    assertEquals(1, missing.size());
    assertEquals(PatchResult.Status.FAILED, missing.get(0).getStatus());
  }

  @Test
  void registersRollbackPatchIDs()
  {
    SessionPatches session = new SessionPatches();
    session.registerRollbackPatchIDs(new ArrayList<String>(List.of("10001", "20001")));
    assertEquals(List.of("10001", "20001"), session.getRegisteredRollbackPatchIDs());
  }

  @Test
  void findsOJVMPatchForApplyByLocation()
  {
    // Apply needs no home, so it is null here; given the system patch's location, the lookup finds
    // its OJVM sub-patch.
    assertTrue(SessionPatches.isOJVMPatching(null, false, false, null,
        system.toString(), null));
    assertEquals(ojvm.toString(), SessionPatches.getOJVMPatchPathOrID(null,
        false, false, null, system.toString(), null));
  }

  @Test
  void findsOJVMPatchForRollbackByLocation() throws IOException
  {
    applied("30002");
    assertEquals(ojvm.toString(), SessionPatches.getOJVMPatchPathOrID(
        home.toString(), false, true, null, system.toString(), null));
  }

  @Test
  void findsOJVMPatchForRollbackByID() throws IOException
  {
    applied("30002");
    // With the second flag true and an ID given, the answer is the ID itself rather than a path.
    assertEquals("30002", SessionPatches.getOJVMPatchPathOrID(
        home.toString(), true, true, "30002", null, null));
  }

  @Test
  void scansPhBaseDirWithoutLocation() throws IOException
  {
    // An empty location is treated like null, so the parent in the last argument is scanned
    // instead.
    assertEquals(ojvm.toString(), SessionPatches.getOJVMPatchPathOrID(null,
        false, false, null, "", parent.toString()));
    applied("30002");
    assertEquals(ojvm.toString(), SessionPatches.getOJVMPatchPathOrID(
        home.toString(), false, true, null, null, parent.toString()));
  }

  @Test
  void locatesClassesBinForApplyAndRollback() throws IOException
  {
    Path stored = applied("30002");
    // For apply the file is searched under the patch's own files tree, and for rollback under the
    // home's stored copy of the patch.
    assertEquals(ojvm.resolve("files/javavm/admin/classes.bin").toString(),
        SessionPatches.getFileLocationForPatchApply(ojvm.toString(), "classes.bin"));
    assertEquals(stored.resolve("classes.bin").toString(),
        SessionPatches.getFileLocationForPatchRollback(home.toString(),
            "classes.bin", "30002"));
  }

  @Test
  void noOJVMPatchingWithoutJavavmOrClassesBinOrAppliedCopy() throws IOException
  {
    // Only classes.bin is deleted, and files/javavm/admin stays in the stored copy, so a stored
    // javavm directory without classes.bin must give false.
    Files.delete(applied("30002").resolve("classes.bin"));
    assertFalse(SessionPatches.isOJVMPatching(home.toString(), true, true,
        "30002", null, null));
    assertNull(SessionPatches.getOJVMPatchPathOrID(home.toString(), false,
        true, null, system.toString(), null));
    // sub1 has no files/javavm, so it is not an OJVM patch and the lookup gives null.
    assertNull(SessionPatches.getOJVMPatchPathOrID(null, false, false, null,
        sub1.toString(), null));
    // The home holds no stored copy of 99999.
    assertFalse(SessionPatches.isOJVMPatching(home.toString(), true, true,
        "99999", null, null));
    // A missing parent directory gives false rather than an exception.
    assertFalse(SessionPatches.isOJVMPatching(null, false, false, null, null,
        tmp.resolve("none").toString()));
  }

}
