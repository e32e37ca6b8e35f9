package TAD;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Helpers shared by the document, the plot and the R transfers.
 */
public class Utility {
  private TRAD env;

  public Utility(TRAD env) {
          this.env = env;
  }

  public static double max(double[] x) {
          double m = Double.NEGATIVE_INFINITY;
          for (double v : x) if (v > m) m = v;
          return m;
  }

  /**
   * A colour from one of java.awt.Color's constant names, in any case, or "#RRGGBB". Null when
   * the name is unknown.
   */
  public Color getColor(String name) {
          name = name.trim();
          try {
                  if (name.startsWith("#")) return Color.decode(name);
                  for (Field f : Color.class.getFields()) {
                          if (f.getType() == Color.class && f.getName().equalsIgnoreCase(name))
                                  return (Color) f.get(null);
                  }
          } catch (Exception e) { }
          return null;
  }

  public Color ComplementaryColor(Color c) {
          return new Color(255 - c.getRed(), 255 - c.getGreen(), 255 - c.getBlue());
  }

  // Explanations of the current relation, null when none
  public String[] getDataTableExplanations() {
          if (env.rel == null) return null;
          return env.rel.explanations;
  }

  public boolean isUnique(String[] s) {
          return new HashSet<String>(Arrays.asList(s)).size() == s.length;
  }

  public boolean match(String s, String[] set) {
          return matchIndex(s, set) >= 0;
  }

  public int matchIndex(String s, String[] set) {
          if (set == null) return -1;
          for (int i=0; i<set.length; i++) if (set[i].equals(s)) return i;
          return -1;
  }

  // A repeated name gets "_2", "_3", ... in order of appearance
  public String[] makeUniqueNames(String[] names) {
          String[] ret = new String[names.length];
          HashSet<String> used = new HashSet<String>();
          for (int i=0; i<names.length; i++) {
                  String name = names[i];
                  for (int k=2; used.contains(name); k++) name = names[i] + "_" + k;
                  used.add(name);
                  ret[i] = name;
          }
          return ret;
  }

  // name+suffix when free, else name+suffix+(start+1), name+suffix+(start+2), ...
  public String makeUniqueRelationName(String name, String[] existing, String suffix, int start) {
          String ret = name + suffix;
          for (int k=start+1; match(ret, existing); k++) ret = name + suffix + k;
          return ret;
  }

  public boolean compare(String[] a, String[] b) {
          return Arrays.equals(a, b);
  }
}
