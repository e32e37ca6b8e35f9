package TAD;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The textile plot of a relation: its main data vectors as warps, with their labels drawn by the
 * WarpLabelRegion at the top. Clicking a label selects it; a right click asks for its colour.
 */
public class TextilePlot extends JPanel {
  private TRAD env;
  private int[] orderOfWarps;
  private VisualAnalogue visualAnalogue;
  private WarpLabelRegion warpLabelRegion;
  private int plotBottomMargin = 40;
  private int plotTopMargin = 20;
  // pixel = coordinate * bx + ax, horizontally; pixel = value * by + ay, vertically
  public double ax, bx, ay, by;

  public TextilePlot(TRAD env, Relation rel) {
          this.env = env;
          setLayout(new BorderLayout());
          setBackground(env.getTextilePlotOptions().getBackgroundColor());
          DataVector[] dvs = rel.getMainVectors();
          orderOfWarps = new int[dvs.length];
          for (int i=0; i<dvs.length; i++) orderOfWarps[i] = i;
          visualAnalogue = new VisualAnalogue(env, dvs, rel.getFrequencyDv());
          warpLabelRegion = new WarpLabelRegion(this, env);
          warpLabelRegion.setPreferredSize(new Dimension(400, warpLabelRegion.getWarpLabelRegionHeight()));
          add(warpLabelRegion, BorderLayout.NORTH);
          warpLabelRegion.addMouseListener(new MouseAdapter() {
                  public void mouseClicked(MouseEvent e) {
                          Warp warp = visualAnalogue.getWarp(nearestWarp(e.getX()));
                          if (SwingUtilities.isRightMouseButton(e)) {
                                  String name = JOptionPane.showInputDialog(TextilePlot.this, "Color", warp.getUserDefinedLabelColorName());
                                  if (name != null) warp.setUserDefinedLabelColor(name.trim());
                          } else {
                                  warp.setSelected(!warp.isSelected());
                          }
                          warpLabelRegion.repaint();
                  }
          });
  }

  // The data vector whose warp is nearest to the pixel x
  int nearestWarp(int x) {
          int nearest = 0;
          for (int i=1; i<orderOfWarps.length; i++) {
                  if (Math.abs(getWarpCoordinate(i)*bx + ax - x) < Math.abs(getWarpCoordinate(nearest)*bx + ax - x))
                          nearest = i;
          }
          return nearest;
  }

  public int[] getOrderOfWarps() { return orderOfWarps; }
  public int getNumberOfDataVectors() { return orderOfWarps.length; }
  public TextilePlotOptions getOptions() { return env.getTextilePlotOptions(); }
  public int getPlotBottomMargin() { return plotBottomMargin; }
  public int getPlotTopMargin() { return plotTopMargin; }
  public VisualAnalogue getVisualAnalogue() { return visualAnalogue; }

  /**
   * Warp coordinate 0 goes to the label region's left width and the last one to the width less
   * its right width; values 0 and 1 go to the bottom and the top margin.
   */
  public void setXY(Dimension size, double bottom, double top) {
          int n = orderOfWarps.length;
          ax = warpLabelRegion.getLeftWidth();
          bx = (n > 1) ? (size.width - warpLabelRegion.getRightWidth() - ax) / (n - 1) : 0;
          ay = size.height - bottom;
          by = top - ay;
  }

  // The position of data vector i among the warps
  public int getWarpCoordinate(int i) {
          for (int j=0; j<orderOfWarps.length; j++) if (orderOfWarps[j] == i) return j;
          return -1;
  }

  public String getWarpLabel(int i) { return visualAnalogue.getWarp(i).getWarpLabel(); }
  public String getWarpUnit(int i) { return visualAnalogue.getWarp(i).getWarpUnit(); }
  public String getWarpUfix(int i) { return visualAnalogue.getWarp(i).getWarpUfix(); }
  public String getWarpShortName(int i) { return visualAnalogue.getWarp(i).getWarpShortName(); }
}
