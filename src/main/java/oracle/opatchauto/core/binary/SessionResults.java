/*
 * Collects the PatchResults of one registration call in the order they are added. Callers add
 * single results or whole lists, then read all of them or only the successful ones.
 */
package oracle.opatchauto.core.binary;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one registration call, one PatchResult per directory.
 */
public class SessionResults
{

  private List<PatchResult> results = new ArrayList<PatchResult>();

  /**
   * @param result
   *          the result to add
   */
  public void addPatchResult(PatchResult result)
  {
    results.add(result);
  }

  /**
   * @param patchResults
   *          the results to add, in their order
   */
  public void addPatchResults(List<PatchResult> patchResults)
  {
    results.addAll(patchResults);
  }

  /**
   * @return all results, in the order they were added
   */
  public List<PatchResult> getAllResults()
  {
    // This returns the live list, not a copy, so changes the caller makes to it change these
    // results.
    return results;
  }

  /**
   * @return the successful results
   */
  public List<PatchResult> getSuccessfulPatches()
  {
    // A new list is built on each call, keeping insertion order; comparing with == is exact for
    // enum constants.
    List<PatchResult> successful = new ArrayList<PatchResult>();
    for (PatchResult result : results)
    {
      if (result.getStatus() == PatchResult.Status.SUCCESSFUL)
      {
        successful.add(result);
      }
    }
    return successful;
  }

}
