/*
 * Paints the warp label region of the sample plot into an image and counts the pixels near each
 * warp, to check labels, their selection blink, user colours and the default colour table. A
 * separate TextilePlot is made for each test, with its label region as component 0, 500 px wide.
 * Other tests read labels, frequencies and colours straight from the warps and the options.
 */
package TAD;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class PlotTest {
  TRAD env;
  TextilePlot txp;
  WarpLabelRegion region;

  @Before
  public void show() {
          env = new TRAD();
          SampleDocument.build(env);
          // a plot of its own, outside the frame, so that only the test paints it
          txp = new TextilePlot(env, env.rel);
          region = (WarpLabelRegion) txp.getComponent(0);
          // The width has to match the 500 px image that paint draws into.
          region.setSize(500, region.height);
  }

  // Paints the label region on white and counts, per warp, the pixels of colour c (any
  // non-white colour when c is null) near the warp
  int[] paint(Color c) {
          BufferedImage image = new BufferedImage(500, region.height, BufferedImage.TYPE_INT_RGB);
          Graphics2D g = image.createGraphics();
          g.setColor(Color.white);
          g.fillRect(0, 0, 500, region.height);
          region.paintComponent(g);
          int[] counts = new int[txp.getNumberOfDataVectors()];
          for (int i=0; i<counts.length; i++) {
                  // Maps the warp's plot coordinate to a pixel with the plot's scale bx and offset
                  // ax; the 30 px window around it is counted.
                  int x0 = (int) (txp.getWarpCoordinate(i) * txp.bx + txp.ax);
                  for (int x = x0 - 15; x < x0 + 15; x++)
                          for (int y = 0; y < region.height; y++) {
                                  int rgb = image.getRGB(x, y) & 0xffffff;
                                  if (c == null ? rgb != 0xffffff : rgb == (c.getRGB() & 0xffffff)) counts[i]++;
                          }
          }
          return counts;
  }

  @Test
  public void labelsShowUnitsAsGivenAndShortNamesWhenLongnameIsOff() {
          // The unit follows a postfix name and comes first for a prefix one; a vector with an
          // empty unit shows its name alone.
          assertArrayEquals(new String[] { "Weight(kg)", "Grade", "OK", "(date)Day", "At" }, region.labels);
          Font bold = new Font(env.getWarpLabelRegionFontName(), Font.BOLD, 12);
          int width = region.getFontMetrics(bold).stringWidth("Weight(kg)");
          // The region's height is the width of the widest bold label plus 47.
          assertEquals(width + 47, region.height);
          env.getTextilePlotOptions().longname = false;
          // Recomputing the height rebuilds the labels, so the longname change shows.
          region.getWarpLabelRegionHeight();
          assertArrayEquals(new String[] { "weight", "grade", "ok", "day", "at" }, region.labels);
  }

  @Test
  public void aClickSelectsALabelThatBlinksUnlessSaving() {
          int[] shown = paint(null);
          for (int n : shown) assertTrue(n > 0);
          int x = (int) (txp.getWarpCoordinate(1) * txp.bx + txp.ax);
          // A click at y 50 just right of warp 1 selects that warp alone.
          region.dispatchEvent(new MouseEvent(region, MouseEvent.MOUSE_CLICKED, 0, 0, x + 3, 50, 1, false, MouseEvent.BUTTON1));
          assertTrue(txp.getVisualAnalogue().getWarp(1).isSelected());
          assertFalse(txp.getVisualAnalogue().getWarp(0).isSelected());
          // With count at 0 the blink hides the selected label and leaves the others as they were,
          // unless the plot is being saved.
          region.count = 0;
          int[] hidden = paint(null);
          assertEquals(0, hidden[1]);
          assertEquals(shown[0], hidden[0]);
          env.saving = true;
          region.count = 0;
          assertTrue(paint(null)[1] > 0);
          // The blink timer keeps running after the test unless it is stopped.
          region.timer.stop();
  }

  @Test
  public void aUserColourGivesTheLabelAnOpaqueBackground() {
          int[] plain = paint(null);
          Warp warp = txp.getVisualAnalogue().getWarp(2);
          // The colour name is matched in any case, so Red gives Color.red.
          warp.setUserDefinedLabelColor("Red");
          assertEquals(Color.red, warp.getLabelColor());
          int[] red = paint(Color.red);
          assertTrue(red[2] > 100);
          assertEquals(0, red[1]);
          // The complement of red (255, 0, 0) is (0, 255, 255), which is cyan.
          assertTrue(paint(Color.cyan)[2] > 0);   // the text, in the complementary colour
          int[] after = paint(null);
          assertEquals(plain[3], after[3]);        // the labels after it stay plain
          assertEquals(plain[4], after[4]);
          // An empty name clears the user colour, and the label loses its red background.
          warp.setUserDefinedLabelColor("");
          assertNull(warp.getUserDefinedLabelColor());
          assertEquals(0, paint(Color.red)[2]);
  }

  @Test
  public void theLanguageMenuShowsTheLabelsInTheChosenLanguage() {
          env.topPanel.languageMenu.setSelectedIndex(1);
          assertEquals("Japanese", env.langs.getLanguageName());
          WarpLabelRegion shown = (WarpLabelRegion) env.getTextilePlot().getComponent(0);
          assertEquals("(キロ)体重", shown.labels[0]);
  }

  @Test
  public void defaultLabelColourFollowsBackgroundBwOnlyAndColoring() {
          TextilePlotOptions o = env.getTextilePlotOptions();
          Warp warp = txp.getVisualAnalogue().getWarp(0);
          // The table row follows the background, bright 0 or dark 1; the column follows colour or
          // black and white, with or without coloring.
          assertEquals(o.warpLabelColor0[0][0], warp.getDefaultLabelColor());
          warp.setColoring(true);
          assertEquals(o.warpLabelColor0[0][1], warp.getDefaultLabelColor());
          o.bwOnly = true;
          assertEquals(o.warpLabelColor0[0][3], warp.getDefaultLabelColor());
          // darkGray is (64, 64, 64), whose brightness of about 0.25 is under 0.5, so it counts as
          // dark.
          o.backgroundColor = Color.darkGray;
          assertEquals(o.warpLabelColor0[1][3], warp.getDefaultLabelColor());
          warp.setColoring(false);
          assertEquals(o.warpLabelColor0[1][2], warp.getDefaultLabelColor());
          // Index 1 switches to warpLabelColor1; index 7 leaves that table in use.
          warp.setDefaultLabelColor(1);
          assertEquals(o.warpLabelColor1[1][2], warp.getDefaultLabelColor());
          warp.setDefaultLabelColor(7);
          assertEquals(o.warpLabelColor1[1][2], warp.getDefaultLabelColor());
  }

  @Test
  public void frequenciesOfLevelsAreWeightedByTheFrequencyVector() {
          Warp grade = txp.getVisualAnalogue().getWarp(1);
          // grade: low, high, mid, NA with frequencies 1, 2, 3, 4
          assertArrayEquals(new double[] { 1, 3, 2 }, grade.getFrequency(), 0);
          assertEquals(3, grade.getMaxFrequency(), 0);
          assertEquals(1, grade.getNumberOfMissing());
          assertEquals(4, grade.getNaFreq(), 0);
          // With no frequency vector, each record counts 1.
          assertArrayEquals(new double[] { 1, 1, 1 }, new MarkTable(grade.getDataVector(), null).getFrequency(), 0);
          // The weight warp has no codes, so it has no MarkTable and its maximum frequency is 0.
          assertEquals(0, txp.getVisualAnalogue().getWarp(0).getMaxFrequency(), 0);
  }
}
