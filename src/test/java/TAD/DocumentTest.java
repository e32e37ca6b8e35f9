/*
 * Checks that a document built through DandDinstance is read back into a relation with the
 * expected vectors, codes, ranges, units and languages, plus two helpers that make names and code
 * strings. One TRAD is shared by all tests through @BeforeClass. Each test rebuilds the sample,
 * and the build calls initInstance with true, which resets the language to the first, so a
 * language set by one test doesn't carry over to the next.
 */
package TAD;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class DocumentTest {
  static TRAD env;

  @BeforeClass
  public static void start() {
          env = new TRAD();
  }

  @Test
  public void documentReadBackGivesTheRelation() {
          SampleDocument.build(env);
          Relation rel = env.rel;
          assertEquals("sample", rel.getShortName());
          DataVector[] dvs = rel.getMainVectors();
          // the Frequency vector is split off the main vectors
          assertEquals(5, dvs.length);
          assertEquals("n", rel.getFrequencyDv().getShortName());
          int[] types = new int[dvs.length];
          for (int i=0; i<dvs.length; i++) types[i] = dvs[i].getDataType();
          assertArrayEquals(new int[] { 1, 4, 6, 0, 0 }, types);
          // An NA is stored as NaN in the body and flagged in getIsNA.
          assertTrue(Double.isNaN(dvs[0].getBody()[1]));
          assertArrayEquals(new boolean[] { false, true, false, false }, dvs[0].getIsNA());
          assertEquals(72, dvs[0].getBody()[2], 0);
          // The range strings stay as written in the document, one pair per range.
          assertArrayEquals(new String[][] {{ "0", "100" }}, dvs[0].getRanges());
          assertNull(dvs[1].getRanges());
          assertArrayEquals(new String[] { "low", "mid", "high" }, dvs[1].getCode(0));
          assertEquals("ascending", dvs[1].getOrderOfLevels(1));
          assertEquals("", dvs[4].getUnit());
          assertNull(dvs[4].getUfix());
          assertArrayEquals(new String[] { "a", "b", "c", "d" }, rel.getIDLabels());
          assertEquals("Weight", dvs[0].getLongName());
          assertEquals("kg", dvs[0].getUnit());
          // Getters read the current language number, so changing it switches the names and units
          // of the same vector.
          env.langs.languageNumber = 1;
          assertEquals("体重", dvs[0].getLongName());
          assertEquals("キロ", dvs[0].getUnit());
          assertEquals("prefix", dvs[0].getUfix());
  }

  @Test
  public void initInstanceKeepsTheCurrentLanguageOfAnOpenDocument() {
          SampleDocument.build(env);
          env.langs.languageName = "Japanese";
          // With false the language named in env.langs is kept, and Japanese is number 1; with
          // true it goes back to number 0.
          env.getDandDInstance().initInstance(env.doc, false);
          assertEquals(1, env.langs.languageNumber);
          env.getDandDInstance().initInstance(env.doc, true);
          assertEquals(0, env.langs.languageNumber);
          assertEquals("English", env.langs.getLanguageName());
  }

  @Test
  public void codesAndBodyFromValues() {
          DataVectorUtil util = new DataVectorUtil(env);
          HashMap<String,String> r = util.makeCodeBodyStrings(new String[] { "b", "a", null, "b" });
          // Codes are listed in order of first appearance, and the body holds their 1-based
          // positions, with NA for null.
          assertEquals("\"b\" \"a\"", r.get("codeString"));
          assertEquals(" 1 2 NA 1", r.get("bodyString"));
          assertFalse(util.ID);
          util.makeCodeBodyStrings(new String[] { "x", "y" });
          // ID turns true here for two distinct values, and false with a repeat or a null.
          assertTrue(util.ID);
          util.makeCodeBodyStrings(new String[] { "x", null });
          assertFalse(util.ID);
  }

  @Test
  public void uniqueNames() {
          assertEquals("df_R", env.util.makeUniqueRelationName("df", new String[] { "x_R" }, "_R", 0));
          // df_R and df_R1 are both taken, so counting from start 0 tries df_R1 and then settles
          // on df_R2.
          assertEquals("df_R2", env.util.makeUniqueRelationName("df", new String[] { "df_R", "df_R1" }, "_R", 0));
          assertArrayEquals(new String[] { "a", "a_2", "b", "a_3" },
                  env.util.makeUniqueNames(new String[] { "a", "a", "b", "a" }));
  }
}
