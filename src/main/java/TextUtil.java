import java.util.Vector;

import javax.microedition.lcdui.Font;

public class TextUtil {

/** Exception passed along that may describe the error. */
public static Exception lastException = null;

/**
 * Replace all occurances of txt with rep in s.
 * @param s The orignal text to be changed.
 * @param txt The substring to remove from s.
 * @param rep The replacement text.
 * @return The text with all txt removed, and replaced by rep. An empty string if any argument is null.
 */
public static final String replace(String s, String txt, String rep) {
  int ti;
  int posl = 0;
  // Any null argument gives "" rather than an exception.
  if (s == null) return "";
  if (txt == null) return "";
  if (rep == null) return "";
  String st2 = "";
  ti = s.indexOf(txt);
  // An empty txt counts as not found. indexOf would match it at every position, and posl would
  // never advance.
  if (ti >= 0 && txt.length() > 0) {
    while (ti > -1) {
      st2 += s.substring(posl,ti) + rep;
      // The search resumes after the match, so rep is never rescanned and overlaps are not
      // replaced: replace("aaa", "aa", "b") gives "ba".
      posl = ti + txt.length();
      ti = s.indexOf(txt,posl);
    }
    st2 += s.substring(posl,s.length());
  }
  else {
    // No such substring found in s. Just return s.
    st2 = s;
  }
  return st2;
}

/** Splits a string into lines that are not wider than max_width pixels, measured
 * with the given Font. Only spaces and dots are used as word-splitters.
 * @param text A string to split.
 * @param max_width Maximum width in pixels of a line.
 * @param f The Font used to measure the text.
 * @return An array of strings, each representing a line.
 */
public static final String[] wrapText(String text, int max_width, Font f) {
    // Same steps as TextLabel.wrapText, so both return the same lines for the same input.
    Vector list;
    {
        list = new Vector();
        int text_width = f.stringWidth(text);
        int text_len = text.length();
        // max_width must be positive. 300 pixels of 60 characters with max_width 100 gives temp =
        // 4 and line_len = 15.
        int temp = text_width / max_width + 1;
        int line_len = text.length()/temp;
        int start = 0,end = line_len;
        String sub;
        char temp_ch;
        // An empty string returns null, not an empty array, so callers must check for null.
        if ("".equals(text)) {
          return null;
        }
        String text2 = text + " ";

        do {
            // Cut the line into sub string looking forward for
            // symbols enough to fill the line width.
            sub = text2.substring(start,end);
            while ((f.stringWidth(sub) < max_width) && (end < text_len )) {
              end++;
              sub = text2.substring(start,end);
            }
            // Line is ready, let's look for the last space or dot
            temp_ch = text2.charAt(end);
            while (((f.stringWidth(sub) > max_width)||((temp_ch!=' ')&&(temp_ch!='.'))) &&
            (end > 0)) {
                end--;
                sub = text2.substring(start,end);
                temp_ch = text2.charAt(end);
                if (end == start) { //If there are no spaces to wrap line properly
                    end += line_len;
                    sub = text2.substring(start,end);
                    break;
                }
            }

            // if there is an empty space at the new line - let's clip it
            if (sub.charAt(0)==' ') {
                sub = sub.substring(1,sub.length());
            }
            list.addElement(sub.trim());
            start = end;
            end += line_len;
            // Near the end, end jumps to the last index of text2, so the loop ends once start
            // reaches it.
            if (end >= text_len-1) {
                end = text2.length()-1;
            }
        }
        while (end != start);
    }
    String[] result = new String[list.size()];
    for (int i=0; i<list.size(); ++i) {
        result[i] = (String)list.elementAt(i);
    }
    return result;
}

}
