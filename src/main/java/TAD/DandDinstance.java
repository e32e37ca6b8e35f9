/*
 * Builds and reads the DandD XML document. createDoc starts a document with its language elements,
 * after which createCode, appendDV and addRelation append code, dataVector and relation elements.
 * initInstance reads a document back into DataVector and Relation objects and resets env's
 * languages and relation short names, and save writes env.doc to a file after asking the user.
 * appendDV writes into the document field, while createCode and addRelation write into the
 * Document they are given.
 */
package TAD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The DandD document: an XML tree with a root DandD holding language, code, dataVector and
 * relation elements. Lists of ids are written space-separated. Values given per language are
 * child elements in the order of the language elements.
 */
public class DandDinstance {
  private TRAD env;
  private Document document = null;
  Relation[] relations = new Relation[0];

  public DandDinstance(TRAD env) {
          this.env = env;
  }

  /**
   * langs, types and reps are parallel and must each have at least langs.length entries; any
   * document held before is replaced.
   */
  public void createDoc(String[] langs, String[] types, String[] reps) {
          try {
                  document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
          } catch (Exception e) { throw new RuntimeException(e); }
          Element root = document.createElement("DandD");
          document.appendChild(root);
          for (int i=0; i<langs.length; i++) {
                  Element lang = document.createElement("language");
                  lang.setAttribute("name", langs[i]);
                  lang.setAttribute("type", types[i]);
                  lang.setAttribute("repository", reps[i]);
                  root.appendChild(lang);
          }
  }

  public Document getDocument() { return document; }
  public void setDocument(Document doc) { document = doc; }

  public void createCode(String codes, String id, Document doc) {
          createCode(codes, id, "", doc);
  }

  // codes: the quoted labels, e.g. "a" "b"; order: "" or "ascending"
  public void createCode(String codes, String id, String order, Document doc) {
          Element code = doc.createElement("code");
          code.setAttribute("id", id);
          code.setAttribute("order", order);
          code.setTextContent(codes);
          // Code elements go directly under the root, where initInstance finds them by id.
          doc.getDocumentElement().appendChild(code);
  }

  public void appendDV(String ID, String dtype, String[] ln, String shortName, String lnIDs,
                       String codeIDs, String body) {
          appendDV(ID, dtype, ln, shortName, lnIDs, codeIDs, body, null, "", null, null, null, null, null);
  }

  /**
   * unit and ufix may be null when the vector has no unit; plotMode, opt, cmin and cmax may be
   * null when not given.
   */
  public void appendDV(String ID, String dtype, String[] ln, String shortName, String lnIDs,
                       String codeIDs, String body, String[] unit, String unitIDs, String[] ufix,
                       String plotMode, String opt, String cmin, String cmax) {
          // Needs a document from createDoc or setDocument first, since the element is made from
          // the field document and not from a parameter.
          Element dv = document.createElement("dataVector");
          dv.setAttribute("id", ID);
          dv.setAttribute("type", dtype);
          dv.setAttribute("shortName", shortName);
          // Absent optional values are stored as empty attributes; DataVector treats an empty min
          // or max as no range.
          dv.setAttribute("plotMode", plotMode == null ? "" : plotMode);
          dv.setAttribute("opt", opt == null ? "" : opt);
          dv.setAttribute("min", cmin == null ? "" : cmin);
          dv.setAttribute("max", cmax == null ? "" : cmax);
          appendTexts(dv, "longName", ln, lnIDs);
          if (unit != null) {
                  appendTexts(dv, "unit", unit, unitIDs);
                  // The new element holds only longName children so far, so this list is exactly
                  // the units just added, in order; ufix needs at least as many entries as unit.
                  NodeList ul = dv.getElementsByTagName("unit");
                  for (int i=0; i<ul.getLength(); i++) ((Element) ul.item(i)).setAttribute("ufix", ufix[i]);
          }
          // codes and body are always written, even when empty, because DataVector reads the first
          // of each unconditionally; codeIDs holds one code id per language and body the values,
          // both space-separated.
          appendText(dv, "codes", codeIDs);
          appendText(dv, "body", body);
          document.getDocumentElement().appendChild(dv);
  }

  public void addRelation(String relID, String dvIDs, String[] longName, String shortName,
                          String[] targetObject, String[] explanation, String auxIDs, String idIDs,
                          Document doc) {
          Element rel = doc.createElement("relation");
          rel.setAttribute("id", relID);
          rel.setAttribute("shortName", shortName);
          rel.setAttribute("dataVectors", dvIDs);
          rel.setAttribute("aux", auxIDs);
          rel.setAttribute("idVectors", idIDs);
          // Names and target objects carry no ids.
          appendTexts(rel, "longName", longName, null);
          appendTexts(rel, "targetObject", targetObject, null);
          // With no explanation the element is left out, and initInstance turns an empty
          // explanation list back into null.
          if (explanation != null) appendTexts(rel, "explanation", explanation, null);
          doc.getDocumentElement().appendChild(rel);
  }

  private Element appendText(Element parent, String tag, String text) {
          Element e = parent.getOwnerDocument().createElement(tag);
          e.setTextContent(text);
          parent.appendChild(e);
          return e;
  }

  // One element per value; ids, when given, are space-separated, one per value
  private void appendTexts(Element parent, String tag, String[] texts, String ids) {
          // ids is split on single spaces and needs an entry for every text; null or empty ids
          // leave the elements without an id attribute. For example texts Age and Alter with ids
          // "l1 l2" give two elements with ids l1 and l2.
          String[] id = (ids == null || ids.equals("")) ? null : ids.split(" ");
          for (int i=0; i<texts.length; i++) {
                  Element e = appendText(parent, tag, texts[i]);
                  if (id != null) e.setAttribute("id", id[i]);
          }
  }

  /**
   * Reads the document: its languages into env.langs (the current language is kept when the
   * document is not new and still has it), its relations, and env.relationShortNames.
   */
  public void initInstance(Document doc, boolean newdoc) {
          document = doc;
          Element root = doc.getDocumentElement();
          NodeList nl = root.getElementsByTagName("language");
          String[] langs = new String[nl.getLength()];
          for (int i=0; i<langs.length; i++) langs[i] = ((Element) nl.item(i)).getAttribute("name");
          // The current language is looked up by name in the document's list; a new document, or a
          // negative index when the name is not found, falls back to the first language, so the
          // document needs at least one language element.
          int current = newdoc ? -1 : env.util.matchIndex(env.langs.languageName, langs);
          if (current < 0) current = 0;
          env.langs.languages = langs;
          env.langs.numberOfLanguages = langs.length;
          env.langs.languageNumber = current;
          env.langs.languageName = langs[current];

          HashMap<String,Element> codes = new HashMap<String,Element>();
          nl = root.getElementsByTagName("code");
          // Codes and data vectors are indexed by id first because DataVector resolves its code
          // ids and Relation its vector ids through these maps.
          for (int i=0; i<nl.getLength(); i++) codes.put(((Element) nl.item(i)).getAttribute("id"), (Element) nl.item(i));
          HashMap<String,DataVector> dvs = new HashMap<String,DataVector>();
          nl = root.getElementsByTagName("dataVector");
          for (int i=0; i<nl.getLength(); i++) {
                  DataVector dv = new DataVector(env, (Element) nl.item(i), codes);
                  dvs.put(dv.getId(), dv);
          }

          nl = root.getElementsByTagName("relation");
          relations = new Relation[nl.getLength()];
          // Rebuilt in the same order as relations, one short name per relation.
          env.relationShortNames = new String[relations.length];
          for (int i=0; i<relations.length; i++) {
                  Element e = (Element) nl.item(i);
                  String[] explanation = texts(e, "explanation");
                  relations[i] = new Relation(env, e.getAttribute("id"), e.getAttribute("shortName"),
                          vectors(e.getAttribute("dataVectors"), dvs), vectors(e.getAttribute("aux"), dvs),
                          vectors(e.getAttribute("idVectors"), dvs), texts(e, "longName"),
                          texts(e, "targetObject"), explanation.length == 0 ? null : explanation);
                  env.relationShortNames[i] = relations[i].getShortName();
          }
  }

  // The texts of the child elements named tag, in document order
  static String[] texts(Element e, String tag) {
          NodeList nl = e.getElementsByTagName(tag);
          String[] ret = new String[nl.getLength()];
          // getElementsByTagName searches all descendants, not only direct children, and a missing
          // tag yields an empty array.
          for (int i=0; i<ret.length; i++) ret[i] = nl.item(i).getTextContent();
          return ret;
  }

  private static DataVector[] vectors(String ids, HashMap<String,DataVector> dvs) {
          ArrayList<DataVector> ret = new ArrayList<DataVector>();
          // Ids may be separated by any whitespace; an empty attribute splits into one empty
          // string, which is skipped, giving an empty array.
          for (String id : ids.trim().split("\\s+")) if (!id.equals("")) ret.add(dvs.get(id));
          return ret.toArray(new DataVector[0]);
  }

  /**
   * Asks with message whether to save; YES writes env.doc to env.DandDSaveFile and returns YES_OPTION,
   * any other answer is returned as it is.
   */
  public int save(String message) {
          // The buttons are env.options, Yes and No in the user's language, with Yes as the
          // default.
          int answer = JOptionPane.showOptionDialog(env.frame, message, env.dict.get("Confirm"),
                  JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, env.options, env.options[0]);
          // No, or a dialog closed without an answer, is returned unchanged and nothing is
          // written.
          if (answer != JOptionPane.YES_OPTION) return answer;
          try {
                  Transformer t = TransformerFactory.newInstance().newTransformer();
                  t.setOutputProperty(OutputKeys.INDENT, "yes");
                  // What is written is env.doc, not the document field, with indentation.
                  t.transform(new DOMSource(env.doc), new StreamResult(new File(env.DandDSaveFile)));
          } catch (Exception e) {
                  e.printStackTrace(System.err);
                  // A write failure reaches the caller as NO_OPTION, the same as declining to
                  // save.
                  return JOptionPane.NO_OPTION;
          }
          return JOptionPane.YES_OPTION;
  }
}
