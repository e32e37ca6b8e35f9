package TAD;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Turns values into the code and body strings of a coded data vector.
 */
public class DataVectorUtil {
  public boolean ID = false;   // true when every value is present and distinct

  public DataVectorUtil(TRAD env) {
  }

  /**
   * "codeString": the distinct values, quoted, in order of first appearance, space-separated;
   * "bodyString": the 1-based codes of the values, NA for a null value. Values a, b, a give
   * "\"a\" \"b\"" and " 1 2 1".
   */
  public HashMap<String,String> makeCodeBodyStrings(String[] values) {
          LinkedHashMap<String,Integer> levels = new LinkedHashMap<String,Integer>();
          StringBuilder body = new StringBuilder();
          boolean hasNA = false;
          for (String v : values) {
                  if (v == null) {
                          hasNA = true;
                          body.append(" NA");
                          continue;
                  }
                  if (!levels.containsKey(v)) levels.put(v, levels.size() + 1);
                  body.append(" " + levels.get(v));
          }
          StringBuilder code = new StringBuilder();
          for (String level : levels.keySet()) code.append((code.length() == 0 ? "\"" : " \"") + level + "\"");
          ID = !hasNA && levels.size() == values.length;
          HashMap<String,String> result = new HashMap<String,String>();
          result.put("codeString", code.toString());
          result.put("bodyString", body.toString());
          return result;
  }
}
