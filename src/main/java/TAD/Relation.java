package TAD;

import java.util.ArrayList;

/**
 * A relation of the document: its data vectors (one of them may hold the frequencies of the
 * records), its auxiliary and ID vectors, and its names per language.
 */
public class Relation {
  private TRAD env;
  String id;
  private String shortName;
  private DataVector[] mainVectors;
  private DataVector frequencyDv = null;
  private DataVector[] auxVectors;
  private DataVector[] idVectors;
  String[] longNames;
  String[] targetObjects;
  String[] explanations;   // null when none

  Relation(TRAD env, String id, String shortName, DataVector[] dvs, DataVector[] auxVectors,
           DataVector[] idVectors, String[] longNames, String[] targetObjects, String[] explanations) {
          this.env = env;
          this.id = id;
          this.shortName = shortName;
          ArrayList<DataVector> main = new ArrayList<DataVector>();
          for (DataVector dv : dvs) {
                  if (dv.getDataTypeByName().equals("Frequency")) frequencyDv = dv;
                  else main.add(dv);
          }
          mainVectors = main.toArray(new DataVector[0]);
          this.auxVectors = auxVectors;
          this.idVectors = idVectors;
          this.longNames = longNames;
          this.targetObjects = targetObjects;
          this.explanations = explanations;
  }

  public String getShortName() { return shortName; }
  public DataVector[] getMainVectors() { return mainVectors; }
  public DataVector getFrequencyDv() { return frequencyDv; }
  public String getFrequencyShortName() { return frequencyDv.getShortName(); }
  public String[] getFrequencyLongNames() { return frequencyDv.getLongNames(); }
  public String[] getFrequencyUnits() { return frequencyDv.getUnits(); }
  public String[] getFrequencyUfixs() { return frequencyDv.getUfixs(); }
  public DataVector[] getAuxVectors() { return auxVectors; }
  public DataVector[] getIDVectors() { return idVectors; }

  /**
   * Per record, the values of the ID vectors joined by a space: a coded value by its label in the
   * current language.
   */
  public String[] getIDLabels() {
          int n = (idVectors.length == 0) ? 0 : idVectors[0].getBody().length;
          String[] labels = new String[n];
          for (int r=0; r<n; r++) {
                  StringBuilder buf = new StringBuilder();
                  for (DataVector dv : idVectors) {
                          if (buf.length() > 0) buf.append(" ");
                          double v = dv.getBody()[r];
                          if (dv.getIsNA()[r]) buf.append("NA");
                          else if (dv.getCodes() == null) buf.append(v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
                          else buf.append(dv.getCode(env.langs.languageNumber)[(int) v - 1]);
                  }
                  labels[r] = buf.toString();
          }
          return labels;
  }

  /**
   * Per main vector, the colour name the user gave its warp label in the current textile plot,
   * "" when none.
   */
  public String[] getColumnColors() {
          String[] colors = new String[mainVectors.length];
          TextilePlot txp = env.getTextilePlot();
          for (int i=0; i<colors.length; i++) {
                  colors[i] = "";
                  if (txp != null && env.rel == this)
                          colors[i] = txp.getVisualAnalogue().getWarp(i).getUserDefinedLabelColorName();
          }
          return colors;
  }
}
