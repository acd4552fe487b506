import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A utility class to read text files from an InputStreamReader, extracting out
 * one line at a time.
 */
public class LineReader {

  private InputStreamReader reader = null;
/** The number of lines read. */
  private int lineCount;

/**
 * Construct a LineReader for an InputStreamReader.
 * @param r An InputStreamReader to read from
 */
public LineReader(InputStreamReader r) {
  super();
  if (r != null) {
    reader = r;
    lineCount = 0;
  }
  else
    throw new NullPointerException("LineReader() r is null.");
}

/**
 * Read an entire line into a string.
 *
 * @return The line read, or null at the end of the stream
 */
public final String readLine() {
  if (reader == null) {
    System.out.println("Stream not open");
    return "";
  }
  StringBuffer sb = new StringBuffer();
  char ch;

  // Returns null only when the first read hits end of stream. An empty line returns "" because its
  // newline is read first.
  ch = readChar();
  if (ch == 0)
    return null;

  // Only LF ends a line, so a CR before it stays in the returned text. A NUL character in the data
  // also ends the line, as end of stream does.
  while ((ch != 0x0A) && (ch != 0)) { // 0 marks the end of the stream or a read error
    sb.append(ch);
    ch = readChar();
  }
  lineCount += 1;
  return sb.toString();
}

/** Read a single character and return it.
 * @return The character read, or 0 at the end of the stream or on error
 */
private char readChar() {
  int c;
  try { c = reader.read(); }
  catch (IOException ioe) {
    return (char)0;
  }
  if (c == -1) return (char)0;
  return (char)c;
}

/**
 * @return The remaining contents of the stream as a String
 */
public final String toString() {
  // Consumes the rest of the stream, so a second call returns an empty string.
  StringBuffer sb = new StringBuffer();
  char ch;

  ch = readChar();

  while (ch != 0) {
    sb.append(ch);
    ch = readChar();
  }
  return sb.toString();
}

}
