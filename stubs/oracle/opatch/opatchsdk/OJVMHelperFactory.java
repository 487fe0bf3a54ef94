/*
 * Stand-in for the patch SDK, which no registry serves: only what SessionPatches calls.
 */
package oracle.opatch.opatchsdk;

/**
 * Hands out the OJVMHelper.
 */
public class OJVMHelperFactory
{

  /**
   * @return a helper that reads the patch directories it is given
   */
  public static OJVMHelper getInstance()
  {
    return new OJVMHelper();
  }

}
