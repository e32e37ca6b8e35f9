/*
 * Builds the in-memory form of one dataVector element, resolving its code ids through the
 * document's code elements and parsing its body into numbers with a parallel NA mask. Per-language
 * getters index their arrays with the current language number, read on every call, so they follow
 * a language change without rebuilding. getDataType maps the type name, and for a Mark whether its
 * code is ordered, to a number.
 */
package TAD;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One dataVector element of the document, as read: its names, type, codes, units and body.
 * Values given per language are indexed like env.langs.languages.
 */
public class DataVector {
  private TRAD env;
  private String id;
  private String shortName;
  private String type;
  private String[] longNames;
  private String[] units = null;
  private String[] ufixs = null;
  private String[][] codes = null;   // [language][level]
  private String[] orders = null;    // order of each language's code
  private double[] body;
  private boolean[] isNA;
  private String[][] ranges = null;

  /**
   * @param e     the dataVector element
   * @param codeElements the code elements of the document by id
   */
  DataVector(TRAD env, Element e, Map<String,Element> codeElements) {
          this.env = env;
          id = e.getAttribute("id");
          shortName = e.getAttribute("shortName");
          type = e.getAttribute("type");
          longNames = DandDinstance.texts(e, "longName");
          NodeList ul = e.getElementsByTagName("unit");
          if (ul.getLength() > 0) {
                  units = DandDinstance.texts(e, "unit");
                  ufixs = new String[ul.getLength()];
                  for (int i=0; i<ufixs.length; i++) ufixs[i] = ((Element) ul.item(i)).getAttribute("ufix");
          }
          // Requires a codes child; its text is one code id per language, and an empty text leaves
          // codes and orders null, meaning the vector is not coded.
          String codeIds = DandDinstance.texts(e, "codes")[0].trim();
          if (!codeIds.equals("")) {
                  String[] ids = codeIds.split("\\s+");
                  codes = new String[ids.length][];
                  orders = new String[ids.length];
                  // Each label is the text between a pair of double quotes, so a code text "low"
                  // "very high" gives the levels low and very high; a label cannot itself contain
                  // a double quote.
                  Pattern quoted = Pattern.compile("\"([^\"]*)\"");
                  for (int l=0; l<ids.length; l++) {
                          Element code = codeElements.get(ids[l]);
                          orders[l] = code.getAttribute("order");
                          ArrayList<String> levels = new ArrayList<String>();
                          Matcher m = quoted.matcher(code.getTextContent());
                          while (m.find()) levels.add(m.group(1));
                          codes[l] = levels.toArray(new String[0]);
                  }
          }
          String b = DandDinstance.texts(e, "body")[0].trim();
          // An empty body yields zero records rather than one empty value.
          String[] vals = b.equals("") ? new String[0] : b.split("\\s+");
          body = new double[vals.length];
          isNA = new boolean[vals.length];
          for (int i=0; i<vals.length; i++) {
                  isNA[i] = vals[i].equals("NA");
                  // NA becomes NaN with isNA set; any other token must parse as a double, and for
                  // a coded vector it is the 1-based level number.
                  body[i] = isNA[i] ? Double.NaN : Double.parseDouble(vals[i]);
          }
          // A range is kept only when both min and max are given, and then there is exactly one.
          if (!e.getAttribute("min").equals("") && !e.getAttribute("max").equals(""))
                  ranges = new String[][] {{ e.getAttribute("min"), e.getAttribute("max") }};
  }

  /**
   * Read on each call so the per-language getters follow the current language.
   */
  private int lang() { return env.langs.languageNumber; }

  public String getId() { return id; }
  public String getShortName() { return shortName; }
  public String[] getLongNames() { return longNames; }
  public String getLongName() { return longNames[lang()]; }
  public String getDataTypeByName() { return type; }

  /**
   * 0 Time, 1 Measurement, 2 Frequency, 3 Mark, 4 Mark whose code has an order, 6 Logical.
   */
  public int getDataType() {
          if (type.equals("Time")) return 0;
          if (type.equals("Frequency")) return 2;
          if (type.equals("Logical")) return 6;
          // A Mark is ordered only when the first language's code has a non-empty order; a Mark
          // without codes gives 3, and every other type name, Measurement included, gives 1.
          if (type.equals("Mark")) return (orders != null && !orders[0].equals("")) ? 4 : 3;
          return 1;
  }

  public double[] getBody() { return body; }
  public boolean[] getIsNA() { return isNA; }
  public String[][] getCodes() { return codes; }
  public String[] getCode(int l) { return codes[l]; }
  public String getOrderOfLevels(int l) { return (orders == null) ? "" : orders[l]; }
  public String[] getUnits() { return units; }
  /**
   * Without units getUnit gives an empty string but getUfix gives null, so callers must test the
   * two differently.
   */
  public String getUnit() { return (units == null) ? "" : units[lang()]; }
  public String[] getUfixs() { return ufixs; }
  public String getUfix() { return (ufixs == null) ? null : ufixs[lang()]; }
  public String[][] getRanges() { return ranges; }
  public int getNumberOfRanges() { return (ranges == null) ? 0 : ranges.length; }
}
