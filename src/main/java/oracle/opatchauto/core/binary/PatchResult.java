/*
 * Holds the outcome of registering one directory: its path, one of three statuses and a reason
 * string. The fields are set only in the constructor, and no setters exist.
 */
package oracle.opatchauto.core.binary;

/**
 * The result of registering one directory in a patching session.
 */
public class PatchResult
{

  /**
   * The tests show the split: a directory that is not a patch, or is already registered, is
   * SKIPPED; an empty system patch or a missing parent is FAILED.
   */
  public enum Status
  {
    SUCCESSFUL, SKIPPED, FAILED
  }

  private String patchLocation;

  private Status status;

  private String reason;

  public PatchResult(String patchLocation, Status status, String reason)
  {
    this.patchLocation = patchLocation;
    this.status = status;
    this.reason = reason;
  }

  /**
   * @return the directory this result is for
   */
  public String getPatchLocation()
  {
    return patchLocation;
  }

  /**
   * @return whether the directory was registered, skipped or failed
   */
  public Status getStatus()
  {
    return status;
  }

  /**
   * @return why the directory was skipped or failed; empty for a successful one
   */
  public String getReason()
  {
    return reason;
  }

}
