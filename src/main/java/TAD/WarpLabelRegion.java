/*
 * Transparent Swing panel that draws each warp's name turned a quarter turn counter-clockwise at
 * that warp's place along the plot. It takes pixel coordinates from the TextilePlot and colours
 * from each Warp. The labels and strlens arrays are filled only by myGetHeight (reached through
 * getWarpLabelRegionHeight), so that has to run before the first paint. While any warp is
 * selected, a 300 ms Swing timer keeps repainting, and on every third tick the selected labels
 * take the background colour, which makes them blink. A label with a user colour is drawn bold in
 * the complementary colour on a filled box of that colour.
 */
package TAD;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

public class WarpLabelRegion extends JPanel {

        private TRAD env;
        private int[] orderOfWarps;
        private TextilePlot txp;
        Timer timer;
        /**
         * Last value computed by getWarpLabelRegionHeight.
         */
        public int height;
        /**
         * Pixel width of each label in the bold font, indexed like the data vectors.
         */
        int[] strlens;
        String labels[];
        private int leftWidth;
        private int rightWidth;
        private int topGap = 40; // 40 pixel offset applied before the labels are drawn
        int bottomGap = 7; // 7 pixel offset of the label start
        private String fontName;
        int fontSize;
        Font font;
        Font boldFont;
        /**
         * wax, wbx, way and wby form the window scale. setWindowScale resets it to offset 0 and
         * scale 1, under which paintComponent's conversions reduce to txp's own ax, bx, ay and by.
         */
        double wax = 0;
        double wbx = 1;
        double way = 0;
        double wby = 1;
        /**
         * Number of data vectors, fixed at construction; strlens and labels are sized from it.
         */
        int num;
        float x, y;
        /**
         * Blink phase, advanced by each timer tick and reset to 0 when the timer stops.
         */
        int count = 0;

        WarpLabelRegion(TextilePlot txp, TRAD env) {
                this.env = env;
                this.txp = txp;
                setOpaque(false);
                // Created here but started only from paintComponent, once a warp is selected.
                timer = new Timer(300, taskPerformer);
                setWindowScale();
                orderOfWarps = txp.getOrderOfWarps();

                fontName = env.getWarpLabelRegionFontName();
                num = txp.getNumberOfDataVectors();
                fontSize = env.getTextilePlotOptions().getFontSize();
                boldFont = new Font(fontName, Font.BOLD, fontSize);
                font = new Font(fontName, Font.PLAIN, fontSize);
                strlens = new int[num];
                labels = new String[num];

        }

        // Blinks the selected labels
        ActionListener taskPerformer = new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                // Each repaint re-runs the selection check in paintComponent, which stops the
                // timer after the selection is cleared.
                count ++;
                repaint();
                }
        };

        public int getFontSize() {
                return(fontSize);
        }

        public int getLeftWidth() {
                return leftWidth;
        }

        public int getRightWidth() {
                return rightWidth;
        }

        public int getWarpLabelRegionHeight() {
                // Re-measures every label before resizing, so call it again after names, units or
                // the longname option change.
                height = myGetHeight();
                setSize( getWidth(), height);
                return height;
        }

// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
// Warp Label Paintings
// ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        public void paintComponent(Graphics g1) {
          super.paintComponent(g1);
          Graphics2D g = (Graphics2D)g1;

          // Start the blinking cursor timer // if warp labels selected
          if (isSelected()) { timer.start();
          } else {
                // Resetting count to 0 makes the next blink sequence begin in its hidden phase,
                // since 0 % 3 == 0.
                if (timer.isRunning()) {
                        // stop the blinking cursor timer
                        timer.stop();
                        count = 0;
                }
          }

          g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

          // Converts the plot margins through the window scale; with the identity scale they are
          // the margins themselves.
          double lax = (txp.getPlotBottomMargin() - way)/wby;  // DOWN
          double lbx = (txp.getPlotTopMargin() - way)/wby;  // UP

          txp.setXY(getSize(), lax, lbx);
          // Composes txp's transform with the window scale, giving pixel = coordinate * wxb + wxa.
          double wxa = txp.ax - wax*txp.bx/wbx;
          double wxb = txp.bx/wbx;
          double wya = txp.ay - way*txp.by/wby;
          double wyb = txp.by/wby;

          for(int i=0; i<num; i++) {
                Warp warp = txp.getVisualAnalogue().getWarp(i);
                if (warp == null) continue; // deleted vector

                // Each label starts from the plain font; only a user colour switches it to bold.
                g.setFont(font);
                // if the user specifies the label color
                Color labelBackGroundColor = null;
                // Colour chosen from the background and the coloring flag; a user colour replaces
                // it below.
                Color labelColor = warp.getDefaultLabelColor();
                if (warp.getUserDefinedLabelColor() != null) {
                          labelBackGroundColor = colorWithAlpha(warp.getLabelColor(),255);
                          labelColor = env.util.ComplementaryColor(labelBackGroundColor);
                          g.setFont(boldFont);
                }
                if (warp.isSelected()) {  // 좌표축 선택될 경우
                           if (warp.getUserDefinedLabelColor() != null) {
                                labelBackGroundColor = colorWithAlpha(warp.getLabelColor(),255);
                                labelColor = env.util.ComplementaryColor(labelBackGroundColor);
                                g.setFont(boldFont);
                           } else {
                                // no background
                                labelBackGroundColor = null;
                                labelColor = colorWithAlpha(warp.getLabelColor(),255);
                          }
                          // On ticks 0, 3, 6 and so on the text takes the background colour and
                          // vanishes. env.saving suppresses this so that a saved image always
                          // shows the label.
                          if ((count %3) == 0 & !env.saving) {  labelColor = env.getTextilePlotOptions().getBackgroundColor(); }
                }
                drawLabel(g,  (txp.getWarpCoordinate(i)), wxb, wxa, labels[i], fontSize, strlens[i],
                        labelBackGroundColor, labelColor);
          }
        }

        // o_g -- the Graphics2D object used for drawing
        // x_center -- the warp coordinate of the label
        // wxb, wxa -- scale and offset turning the coordinate into pixels
        // label -- The String to be drawn
        private void drawLabel(Graphics2D o_g, double x_center, double wxb, double wxa, String label, int fontsize, int stringWidth, Color labelBackGroundColor, Color labelColor)
        {
                // Draws on a copy, so the translate and rotate never reach the caller's Graphics;
                // dispose releases the copy.
                Graphics2D g = (Graphics2D)o_g.create();

                g.translate(0, topGap);
                g.rotate(-Math.PI/2, Math.floor(x_center * wxb + wxa), stringWidth);  // 反時計回り

                // 	Drawing position of each label name
                x = (float)Math.floor(x_center * wxb + wxa) + bottomGap;
                y = (float)(stringWidth + (fontsize *.4));

                // if the user specifies the label color
                if (labelBackGroundColor != null) {
                         g.setColor(labelBackGroundColor);
                  // Pads the box 10 pixels past each end of the text, and spans from 1.2 font
                  // sizes above the baseline to 0.5 below.
                  g.fillRect ((int)x-10, (int)(y-(fontsize*1.2)), stringWidth+20, (int) (fontsize*1.7));
                }

                g.setColor(labelColor);
                g.drawString(label, x , y );

                g.rotate(Math.PI/2, Math.floor(x_center * wxb + wxa), stringWidth);  // 時計回り
                g.translate(0, -topGap);
                g.dispose();
        }

        /**
         * Measures with the bold font so that bold labels fit. Height is the widest label plus
         * topGap plus bottomGap; with fontsize 12 the side widths become 60 and (int)28.8 = 28.
         */
        public int myGetHeight()
        {
                // This image is used only for adjusting WarpLabelRegion for the correct font size
                BufferedImage image = new BufferedImage(1,1, BufferedImage.TYPE_INT_ARGB);
                // The 1x1 image only supplies a Graphics2D to get font metrics from.
                Graphics2D g = image.createGraphics();
                // The same font size as the regular strings
                FontMetrics fm = g.getFontMetrics(boldFont);
                int max = 0;
                for(int i=0; i< num; i++) {
                        labels[i] = getLabel(i);
                        int strlen = fm.stringWidth(labels[i]);
                        strlens[i] = strlen;
                        if (max < strlen) {
                                max = strlen;
                        }
                }
                int height = max + topGap + bottomGap;

                leftWidth = 5*txp.getOptions().getFontSize();
                rightWidth = (int) (2.4*txp.getOptions().getFontSize());

                g.dispose();
                return height;
        }

  // row name : longName + unit
                String getLabel(int i) {
                        // With the longname option, the unit is wrapped in parentheses and added
                        // after the long name when ufix is "postfix", otherwise before it.
                        // Example: "Weight", "kg", "postfix" gives "Weight(kg)". An empty unit, a
                        // space or a full-width space counts as none. Without the option the short
                        // name is used, and the result is always trimmed.
                        String label ="";
                if (env.getTextilePlotOptions().longname) {
                        label = txp.getWarpLabel(i);
                        String unit = txp.getWarpUnit(i);
                        if (unit !=null && (!unit.equals("") & !unit.equals(" ") & !unit.equals("　"))) {
                                 if (txp.getWarpUfix(i).equals("postfix")) {
                                        label = label + "(" + unit + ")";
                                 } else {
                                        label = "(" + unit + ")" +label;
                                 }
                         }
                } else {
                        label = txp.getWarpShortName(i);
                }
                        return label.trim();
                }


  // true if any warp label is selected
  public boolean isSelected() {
          // Skips null warps, as paintComponent does, so selections after a deleted vector are seen.
          int n=txp.getNumberOfDataVectors();
        for (int i=0; i< n; i++){
                Warp warp = txp.getVisualAnalogue().getWarp(i);
                if (warp == null) continue; // deleted vector
                // Returns at the first selected warp found.
                if (warp.isSelected())  return true;
        }
        return false;
  }

        public void setColorWithAlpha(Graphics2D g, Color c, int alpha) {
        g.setColor(colorWithAlpha(c, alpha));
        }
        /**
         * Keeps the red, green and blue of c and replaces only its alpha (0 to 255).
         */
        public Color colorWithAlpha(Color c, int alpha) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        return new Color(r, g, b, alpha);
        }

  public void setWindowScale() {
          // Identity scale: no offset and a factor of 1 in both directions.
          wax=0;
          wbx=1;
          way=0;
          wby=1;
  }

}
