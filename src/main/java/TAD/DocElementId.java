package TAD;

import java.util.HashMap;

/**
 * Hands out the ids of document elements: the prefix followed by a number that was never handed
 * out before for that prefix in this run, e.g. "dv3", "dv3.code1".
 */
public class DocElementId {
  private HashMap<String,Integer> counts = new HashMap<String,Integer>();

  public synchronized String getNewId(String prefix) {
          int n = counts.getOrDefault(prefix, 0) + 1;
          counts.put(prefix, n);
          return prefix + n;
  }
}
