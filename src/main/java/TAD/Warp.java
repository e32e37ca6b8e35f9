/*
 * Holds the display state of one plotted variable: its position coordinates, its category
 * frequencies, its range labels and range coordinates, its missing-value count and frequency, and
 * the colour of its label. Most text and range queries are passed straight through to the
 * DataVector. There are two ways to build one. The first takes a MarkTable, which then supplies
 * the frequencies each time they are read. The second stores a frequency array, range data, alpha
 * and beta, and reads the plot options at once. The label colour is a user colour when one is set;
 * otherwise it is picked from an options table by background, black-and-white mode and the
 * coloring flag.
 */
package TAD;

import java.awt.Color;

/**
  * Warp describes data vector, frequency, ranges, etc.
  * This class retrieves and stores these data and also
  * describes if the user defines a label color.
  */

public class Warp {

  private TRAD env;
  private DataVector dataVector;
  /**
   * Stays null after the MarkTable constructor until a label-colour method first needs it and
   * fetches it from env.
   */
  private TextilePlotOptions txpOptions;

  /* Default label colors.
     First index:  0: bright background, 1: dark background
     Second index: 0: color, 1: color and coloring,
                   2: black and white, 3: black and white and coloring */
  private Color[][] defaultLabelColor;
  /**
   * Null means no user colour, so getLabelColor falls back to the default table. Set only through
   * setUserDefinedLabelColor, which keeps it in step with the name below.
   */
  Color userDefinedLabelColor = null;
  String userDefinedLabelColorName = "";
  /**
   * Kept by reference; getCoordinate(n) indexes it with no range check.
   */
  private double[] coordinates;
  private Color[] nodeColor;
            private double alpha;
            private double beta;
  private boolean upsidedown;
  private int numberOfMissings;
  private double naFreq;
  private double[] frequency;
  private String[] rangeLabels;
  private double[] dataRangeCoordinates;
  private double[][] variableRangeCoordinates;
  /**
   * When non-null, getFrequency reads from this table instead of the stored array; only the first
   * constructor sets it.
   */
  private MarkTable markTable = null;

  private boolean selected = false; // true if warp label selected, (in WarpLabelRegion)
  private boolean coloring = false; // true if strip plots selected

  /** Constructor.
    * @param dv        DataVector
    * @param markTable Source of the frequencies
    * @param coordinates  Coordinates of the warp
    * @param nmis  Number of missing values of DataVector
    * @param naFreq  Frequency of missing values
    * @param upsidedown If upside down
    * @param env       TRAD
    */
  Warp(DataVector dv, MarkTable markTable,double[] coordinates,int nmis,double naFreq,boolean upsidedown,
       TRAD env)
  {
          // Leaves frequency, range labels, range coordinates, alpha, beta and txpOptions unset;
          // the label-colour methods load txpOptions on first use.
          this.env = env;
          this.coordinates = coordinates;
          this.dataVector= dv;
          this.upsidedown = upsidedown;
          this.numberOfMissings = nmis;
          this.naFreq = naFreq;
          this.markTable = markTable;
  }

  /** Constructor.
    * @param nmis      Number of missing values of DataVector
    * @param naFreq    Frequency of missing values
    */
  Warp(DataVector dv, double[] frequency, double[] coordinates,
       String[] rangeLabels,double[] dataRangeCoordinates,
       int nmis,double naFreq,
       boolean upsidedown,
       double[][] variableRangeCoordinates,
       double alpha, double beta,
       TRAD env)
  {
          this.env = env;
          this.coordinates = coordinates;
          this.dataVector= dv;
          this.upsidedown = upsidedown;
          this.numberOfMissings = nmis;
          this.naFreq = naFreq;
          this.frequency = frequency;
          this.rangeLabels = rangeLabels;
          this.dataRangeCoordinates = dataRangeCoordinates;
          this.variableRangeCoordinates = variableRangeCoordinates;
                          this.alpha = alpha;
                          this.beta = beta;
          // Only this constructor reads the options eagerly; the other relies on the null checks
          // in setDefaultLabelColor and getDefaultLabelColor.
          txpOptions = env.getTextilePlotOptions();
  }

            double getAlpha() { return alpha; }
            double getBeta() { return beta; }
  public Color[] getNodeColor() { return nodeColor; }

  double[] getCoordinate() {
          return coordinates;
  }

  double getCoordinate(int n) {
          return coordinates[n];
  }

  double[] getDataRangeCoordinates() {
          return dataRangeCoordinates;
  }

  int getNumberOfMissing() { return this.numberOfMissings;}
  double getNaFreq() { return this.naFreq;}
  public boolean getSelected() { return selected; } // true if warp label selected,
  public boolean isSelected() { return selected; }
  public boolean isColoring() { return coloring; }  // true if strip plot selected,

  boolean getUpsideDown() { return(upsidedown); }

  double[][] getVariableRangeCoordinates() { return(variableRangeCoordinates); }

  String[] getDataRangeLabels() { return(rangeLabels); }
  void setDataRangeLabels(String[] l) { rangeLabels = l; }
  int getDataType() { return(dataVector.getDataType()); }

  DataVector getDataVector() { return(dataVector); }

  String getDataVectorId() {return(dataVector.getId()); }
  String[]  getLabelsOfLevels(int l) { return(dataVector.getCode(l)); }
  int  getNumberOfVariableRanges() { return(dataVector.getNumberOfRanges()); }
  String  getOrderOfLevels(int l) { return(dataVector.getOrderOfLevels(l)); }
  String[] getWarpLabels() { return(dataVector.getLongNames()); }

  String getWarpLabel() { return(dataVector.getLongName()); }
  String[] getWarpUnits() { return(dataVector.getUnits()); }
  String getWarpUnit() {
          // Checks the unit array, not the single unit, so a vector with no units at all yields
          // null without asking for one.
          if (dataVector.getUnits()==null) return(null);
          return(dataVector.getUnit());
  }
  String[] getWarpUfixs() { return(dataVector.getUfixs()); }
  String getWarpUfix() {
          // Returns the prefix/postfix marker as given, null included; WarpLabelRegion compares it
          // with "postfix".
          if (dataVector.getUfix()==null) return(null);
          return(dataVector.getUfix());
  }

  String getWarpShortName() { return(dataVector.getShortName()); }

  String[][] getVariableRange()    { return(dataVector.getRanges()); }
  /**
   * The MarkTable takes priority over the stored array, so with the first constructor the values
   * follow the table on every call.
   */
  double[] getFrequency() {
          if (markTable != null)
                  return markTable.getFrequency();
          else
                  return frequency;
  }
  double getFrequency(int k) {
          // Gives 0 when there are no frequencies; k is not range-checked, so an index past the
          // end throws.
          if (getFrequency () == null)
                  return 0;
          else
                  return getFrequency () [k];
  }
  double getMaxFrequency() {
          // Gives 0 when there are no frequencies, otherwise the largest entry as computed by
          // Utility.max.
          if (getFrequency () == null)
                  return 0;
          else
                  return Utility.max(getFrequency());
  }

  public void setUserDefinedLabelColor(String colorname) {
          // colorname must not be null, since equals is called on it. A non-empty name is resolved
          // through env.util.getColor, and an empty name clears the user colour.
          userDefinedLabelColorName = colorname;
          if (!colorname.equals("")) {
                          userDefinedLabelColor = env.util.getColor(colorname);
          } else {
                          userDefinedLabelColor = null;
          }
  }

  public void setDefaultLabelColor(int n) {
          // Chooses which options table supplies the default colours; any n other than 0 or 1
          // leaves the current table in place.
          if (txpOptions == null) { txpOptions = env.getTextilePlotOptions(); }
          if (n==0) defaultLabelColor = txpOptions.warpLabelColor0;
          if (n==1) defaultLabelColor = txpOptions.warpLabelColor1;
  }

  public Color getLabelColor() {
          // The default is computed even when a user colour overrides it, so its lazy loading of
          // options and table still runs.
          Color color = getDefaultLabelColor();
          if (userDefinedLabelColor != null) {
                          color = userDefinedLabelColor;
          }
          return color;
  }

  public Color getUserDefinedLabelColor() {
          return userDefinedLabelColor;
  }

  public String getUserDefinedLabelColorName() {
          return userDefinedLabelColorName;
  }

  public Color getDefaultLabelColor() {
          // Lookup is defaultLabelColor[background][mode]: first index 1 for a dark background,
          // else 0; second index 0 colour, 1 colour with coloring, 2 black and white, 3 black and
          // white with coloring. Example: dark background, bwOnly true, coloring false gives
          // [1][2]. If setDefaultLabelColor was never called, warpLabelColor0 is used.
          if (txpOptions == null) { txpOptions = env.getTextilePlotOptions(); }
          if (defaultLabelColor == null) { defaultLabelColor = txpOptions.warpLabelColor0; }
          if (txpOptions.isDarkBackground()) {
                          // Dark background
                          if (txpOptions.bwOnly) {
                                  if (coloring) {
                                          // selected
                                          return defaultLabelColor[1][3];
                                  } else {
                                          // NOT selected
                                          return defaultLabelColor[1][2];
                                  }
                          } else {
                                  if (coloring) {
                                          // selected
                                          return defaultLabelColor[1][1];
                                  } else {
                                          // NOT selected
                                          return defaultLabelColor[1][0];
                                  }
                          }
          } else {
                          // 明るい背景
                          if (txpOptions.bwOnly) {
                                  if (coloring) {
                                          // Selected
                                          return defaultLabelColor[0][3];
                                  } else {
                                          // NOT selected
                                          return defaultLabelColor[0][2];
                                  }
                          } else {
                                  if (coloring) {
                                          // Selected.
                                          return defaultLabelColor[0][1];
                                  } else {
                                          // NOT selected
                                          return defaultLabelColor[0][0];
                                  }
                          }
          }
  }

  public void setSelected(boolean b) { selected = b; } // true if label region selected
  public void setColoring(boolean b)       { coloring = b; } // true if T.P. selected
  /**
   * The array is stored as given, and getNodeColor returns that same array.
   */
  public void setNodeColor(Color[] c) { nodeColor = c; }
}
