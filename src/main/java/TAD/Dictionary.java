package TAD;

import java.util.HashMap;
import java.util.Locale;

/**
 * Words shown to the user, in the user's language. The keys are the English words, so a key
 * without an entry is shown as it is.
 */
public class Dictionary {
  private HashMap<String,String> words = new HashMap<String,String>();

  public Dictionary() {
          if (Locale.getDefault().getLanguage().equals("ja")) {
                  words.put("Yes", "はい");
                  words.put("No", "いいえ");
                  words.put("Overwrite", "上書き");
                  words.put("Confirm", "確認");
                  words.put("date", "日付");
                  words.put("ID vectors only", "ID ベクトルのみ");
          }
  }

  public String get(String key) {
          String word = words.get(key);
          return (word == null) ? key : word;
  }
}
