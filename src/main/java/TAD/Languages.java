package TAD;

/**
 * The languages of the document and the one the labels are shown in. With no document only the
 * default language is known. DandDinstance.initInstance sets them from the document.
 */
public class Languages {
  public String DefaultLanguage = "English";
  public String[] languages = { DefaultLanguage };
  public int numberOfLanguages = 1;
  public int languageNumber = 0;    // index of the current language in languages
  public String languageName = DefaultLanguage;

  public String[] getLanguages() { return languages; }
  public String getLanguageName() { return languageName; }
}
