package TAD;

import java.awt.Color;

/**
 * The options of the textile plot: its mode and level, the label colours, the font size and the
 * background.
 */
public class TextilePlotOptions {
  public static final int TEXTILEPLOT = 0;
  public static final int ASIS = 1;
  public static final int GIVEN = 2;

  public int plotMode = TEXTILEPLOT;
  public int plotLevel = 1;           // 0: no plot
  /* Label colors, see Warp.
     First index:  0: bright background, 1: dark background
     Second index: 0: color, 1: color and coloring,
                   2: black and white, 3: black and white and coloring */
  public Color[][] warpLabelColor0 = {
          { Color.blue, Color.red, Color.black, Color.darkGray },
          { Color.yellow, Color.orange, Color.white, Color.lightGray } };
  public Color[][] warpLabelColor1 = {
          { new Color(0, 100, 0), Color.magenta, Color.darkGray, Color.black },
          { Color.cyan, Color.pink, Color.lightGray, Color.white } };
  public boolean bwOnly = false;
  public boolean longname = true;     // long names and units, else short names, on the labels
  private int fontSize = 12;
  Color backgroundColor = Color.white;

  public int getFontSize() { return fontSize; }
  public Color getBackgroundColor() { return backgroundColor; }

  public boolean isDarkBackground() {
          Color c = backgroundColor;
          return Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null)[2] < 0.5;
  }
}
