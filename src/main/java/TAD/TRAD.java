package TAD;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import org.w3c.dom.Document;

import R.RInteractive;

/**
 * The main class: the main frame showing the current relation as a textile plot, and the R
 * window. Every class receives this as its environment.
 */
public class TRAD {
  public Utility util = new Utility(this);
  public Languages langs = new Languages();
  public Dictionary dict = new Dictionary();
  public Relation rel = null;                  // the current relation
  public Object[] options = { dict.get("Yes"), dict.get("No") };
  public String DandDSaveFile = null;
  public RInteractive rInteractive;
  public Document doc = null;                  // null until a document exists
  public TopPanel topPanel;
  public DocElementId docEId = new DocElementId();
  public String[] relationShortNames = null;   // null until a document exists
  public String currentRelationId = "";
  public boolean docChange = false;
  public boolean relationChange = false;
  public boolean saving = false;               // true while an image of the plot is saved
  public JFrame frame;
  private TextilePlotOptions txpOptions = new TextilePlotOptions();
  private TextilePlot textilePlot = null;
  private DandDinstance ddi = new DandDinstance(this);

  public TRAD() {
          frame = new JFrame("TRAD");
          frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
          topPanel = new TopPanel(this);
          frame.getContentPane().add(topPanel, BorderLayout.NORTH);
          frame.setSize(800, 500);
          frame.setVisible(true);
          rInteractive = new RInteractive(this);
  }

  public TextilePlotOptions getTextilePlotOptions() { return txpOptions; }
  public TextilePlot getTextilePlot() { return textilePlot; }   // null while no plot is shown
  public String getWarpLabelRegionFontName() { return "SansSerif"; }
  public String[] getLongNames() { return rel.longNames; }
  public String[] getTargetObjects() { return rel.targetObjects; }
  public String[] getLanguages() { return langs.languages; }
  public int getLanguageNumber() { return langs.languageNumber; }
  public DandDinstance getDandDInstance() { return ddi; }

  /**
   * Makes the relation whose id is currentRelationId, or the last one when it is "", the current
   * relation, and shows it as a textile plot unless the plot level is 0.
   */
  public void setRelationsAndShow(boolean newdoc) {
          Relation[] relations = ddi.relations;
          if (relations.length == 0) return;
          rel = relations[relations.length - 1];
          for (Relation r : relations) if (r.id.equals(currentRelationId)) rel = r;
          currentRelationId = rel.id;
          if (textilePlot != null) frame.getContentPane().remove(textilePlot);
          textilePlot = null;
          if (txpOptions.plotLevel > 0) {
                  textilePlot = new TextilePlot(this, rel);
                  frame.getContentPane().add(textilePlot, BorderLayout.CENTER);
          }
          frame.setTitle(rel.getShortName());
          frame.getContentPane().revalidate();
          frame.repaint();
  }

  public static void main(String[] args) {
          new TRAD();
  }
}
