/*
 * Each data vector is appended with an id, a type, its long names per language, a short name and a
 * body string of space-separated values, where NA marks a missing one. The relation then refers to
 * the vectors by those ids. After the relation is added, the document is loaded with initInstance
 * and shown, and the language menu is refilled for its languages.
 */
package TAD;

import org.w3c.dom.Document;

/**
 * Builds a small document in English and Japanese through DandDinstance and shows its relation
 * "sample": weight (kg, 0 to 100), an ordered grade, a logical, a date, a time, a frequency and an
 * ID vector, and an auxiliary vector, four records with NAs.
 */
public class SampleDocument {
  public static void build(TRAD env) {
          DandDinstance dd = env.getDandDInstance();
          String[] two = { "", "" };
          dd.createDoc(new String[] { "English", "Japanese" }, two, two);
          Document doc = dd.getDocument();
          // Units and their prefix or postfix placement go per language; the last two strings are
          // the range 0 to 100.
          dd.appendDV("s1", "Measurement", new String[] { "Weight", "体重" }, "weight", "", "", " 60.5 NA 72 55",
                  new String[] { "kg", "キロ" }, "", new String[] { "postfix", "prefix" }, null, null, "0", "100");
          // Codes are created before the vector that refers to them by id, one list per language.
          dd.createCode("\"low\" \"mid\" \"high\"", "s2.code1", "ascending", doc);
          dd.createCode("\"低\" \"中\" \"高\"", "s2.code2", "ascending", doc);
          // The body holds 1-based code positions, so 1 3 2 reads low, high, mid.
          dd.appendDV("s2", "Mark", new String[] { "Grade", "等級" }, "grade", "", "s2.code1 s2.code2", " 1 3 2 NA");
          dd.createCode("\"FALSE\" \"TRUE\"", "s3.code1", doc);
          dd.createCode("\"偽\" \"真\"", "s3.code2", doc);
          dd.appendDV("s3", "Logical", new String[] { "OK", "可" }, "ok", "", "s3.code1 s3.code2", " 2 1 NA 2");
          // Times are milliseconds, so 86400000 is one day after 1970-01-01.
          dd.appendDV("s4", "Time", new String[] { "Day", "日" }, "day", "", "", " 86400000 172800000 NA 259200000",
                  new String[] { "date", "date" }, "", new String[] { "prefix", "prefix" }, null, null, null, null);
          dd.appendDV("s5", "Time", new String[] { "At", "時刻" }, "at", "", "", " 1500 NA 3000 4500");
          dd.appendDV("s6", "Frequency", new String[] { "N", "度数" }, "n", "", "", " 1 2 3 4");
          dd.createCode("\"a\" \"b\" \"c\" \"d\"", "s7.code1", doc);
          dd.createCode("\"a\" \"b\" \"c\" \"d\"", "s7.code2", doc);
          dd.appendDV("s7", "Mark", new String[] { "Id", "Id" }, "id", "", "s7.code1 s7.code2", " 1 2 3 4");
          dd.appendDV("s8", "Measurement", new String[] { "W", "W" }, "w", "", "", " 10 20 30 40");
          // s1 to s6 are the listed vectors, s6 being the frequency; s8 is auxiliary and s7 gives
          // the ID labels.
          dd.addRelation("r1", "s1 s2 s3 s4 s5 s6", new String[] { "Sample", "標本" }, "sample",
                  new String[] { "People", "人" }, null, "s8", "s7", doc);
          env.doc = doc;
          // With true the language is reset to the first before the relation is shown.
          dd.initInstance(doc, true);
          env.setRelationsAndShow(true);
          env.topPanel.setLanguageMenu();
  }
}
