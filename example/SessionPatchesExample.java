/*
 * Command-line demo that registers every directory under the first argument in a new session and
 * prints each directory's status and reason. It then prints the registered patch list and asks
 * twice for the OJVM patch against the home in the second argument, once for apply and once for
 * rollback. With fewer than two arguments it stops with ArrayIndexOutOfBoundsException before
 * doing anything.
 */
import oracle.opatchauto.core.binary.PatchResult;
import oracle.opatchauto.core.binary.SessionPatches;

/**
 * Registers the patches under PARENT_DIR in a session and tells which OJVM patch it finds, for
 * apply and for rollback against HOME. Run after the build:
 * java -cp target/classes example/SessionPatchesExample.java PARENT_DIR HOME
 */
public class SessionPatchesExample
{

  /**
   * @param args
   *          PARENT_DIR and HOME
   */
  public static void main(String[] args)
  {
    String parentDir = args[0];
    String home = args[1];
    SessionPatches session = new SessionPatches();

    // The results cover this call only, one per directory directly under parentDir, so a
    // sub-directory such as plain shows up too, as SKIPPED.
    for (PatchResult result : session.addParentLocn(parentDir).getAllResults())
    {
      System.out.println(result.getPatchLocation() + ": " + result.getStatus()
          + " " + result.getReason());
    }
    System.out.println("Registered patches: " + session.getAllRegisteredPatches());
    // Neither an ID nor a patch location is given, so the lookup falls back to scanning parentDir;
    // the tests expect null when no OJVM patch is found, and null is then printed as is.
    System.out.println("OJVM patch for apply: "
        + SessionPatches.getOJVMPatchPathOrID(home, false, false, null, null,
            parentDir));
    // The only change from the call above is the third argument, true for rollback, which also
    // needs the home to hold a stored copy of the patch.
    System.out.println("OJVM patch for rollback: "
        + SessionPatches.getOJVMPatchPathOrID(home, false, true, null, null,
            parentDir));
  }

}
