/*
 * Holds a language combo box whose choice sets the language number and name in env.langs and
 * redraws the relations through env.setRelationsAndShow(false). Two methods change the plot mode
 * and level in the TextilePlotOptions shared through env, redrawing only when asked.
 * setLanguageMenu refills the menu from env.langs, and is called again once a document has been
 * built, as SampleDocument does.
 */
package TAD;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The panel at the top of the main frame: the plot mode and level, and the language the labels
 * are shown in.
 */
public class TopPanel extends JPanel {
  private TRAD env;
  JComboBox<String> languageMenu = new JComboBox<String>();

  public TopPanel(TRAD env) {
          this.env = env;
          setLayout(new FlowLayout(FlowLayout.LEFT));
          add(new JLabel("Language"));
          add(languageMenu);
          setLanguageMenu();
          // The listener is added after the first setLanguageMenu, so filling the menu in the
          // constructor triggers no redraw.
          languageMenu.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                          int l = languageMenu.getSelectedIndex();
                          // A negative index means nothing is selected; the current language is
                          // also ignored, so reselecting it, as setLanguageMenu does, causes no
                          // redraw.
                          if (l < 0 || l == env.langs.languageNumber) return;
                          env.langs.languageNumber = l;
                          env.langs.languageName = env.langs.languages[l];
                          env.setRelationsAndShow(false);
                  }
          });
  }

  /**
   * A new mode always starts at level 1.
   */
  public void changePlotMode(int mode, boolean redraw) {
          env.getTextilePlotOptions().plotMode = mode;
          changePlotLevel(1, redraw);
  }

  public void changePlotLevel(int level, boolean redraw) {
          env.getTextilePlotOptions().plotLevel = level;
          if (redraw) env.setRelationsAndShow(false);
  }

  // The languages of the document, the current one selected
  public void setLanguageMenu() {
          languageMenu.setModel(new DefaultComboBoxModel<String>(env.langs.languages));
          languageMenu.setSelectedIndex(env.langs.languageNumber);
  }
}
