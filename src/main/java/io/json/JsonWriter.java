/*
 * Streams JSON tokens to a Writer and tracks nesting on an int stack of JsonScope codes, so each
 * call can check it is legal and emit the right commas, separators and newlines. Callers pair
 * beginArray with endArray and beginObject with endObject, call name() before each object value,
 * and write one top-level value unless lenient. name() only stores the name; writeDeferredName
 * writes it when the value arrives, so nullValue can drop the name when nulls are not serialized.
 * Strings are escaped through a 128-entry replacement table or its HTML-safe copy.
 */
package io.json;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;

import text.codec.XorCodec;

public class JsonWriter implements Closeable, Flushable {

  /**
   * Escape text for each ASCII char, indexed by char code; a null entry means the char is written
   * as is. Every control char from 0 to 0x1f gets a formatted escape, and some of them are then
   * overridden.
   */
  private static final String[] REPLACEMENT_CHARS;

  static {
    REPLACEMENT_CHARS = new String[128];
    for (int i = 0; i <= 0x1f; i++) {
      REPLACEMENT_CHARS[i] = String.format(XorCodec.xorDecodeToString(new byte[]{}, ""), i);
    }
    REPLACEMENT_CHARS['"'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    REPLACEMENT_CHARS['\\'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    REPLACEMENT_CHARS['\t'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    REPLACEMENT_CHARS['\b'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    REPLACEMENT_CHARS['\n'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    REPLACEMENT_CHARS['\r'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    REPLACEMENT_CHARS['\f'] = XorCodec.xorDecodeToString(new byte[]{}, "");
  }

  /**
   * Copy of the base table with extra entries for five HTML-sensitive chars; used while htmlSafe
   * is set.
   */
  private static final String[] HTML_SAFE_REPLACEMENT_CHARS;

  static {
    HTML_SAFE_REPLACEMENT_CHARS = REPLACEMENT_CHARS.clone();
    HTML_SAFE_REPLACEMENT_CHARS['<'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    HTML_SAFE_REPLACEMENT_CHARS['>'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    HTML_SAFE_REPLACEMENT_CHARS['&'] = XorCodec.xorDecodeToString(new byte[]{}, "");
    HTML_SAFE_REPLACEMENT_CHARS['='] = XorCodec.xorDecodeToString(new byte[]{}, "");
    HTML_SAFE_REPLACEMENT_CHARS['\''] = XorCodec.xorDecodeToString(new byte[]{}, "");
  }

  private final Writer out;
  /**
   * Grows by doubling in push; 32 levels fit before the first growth.
   */
  private int[] stack = new int[32];
  private int stackSize = 0;
  {
    // Every writer starts with one EMPTY_DOCUMENT scope, so peek succeeds until close sets the
    // size to 0.
    push(JsonScope.EMPTY_DOCUMENT);
  }

  /**
   * Null means compact output, where newline() writes nothing.
   */
  private String indent;
  /**
   * Written between a name and its value; setIndent replaces it.
   */
  private String separator = XorCodec.xorDecodeToString(new byte[]{}, "");

  private boolean lenient;
  private boolean htmlSafe;
  private boolean serializeNulls = true;

  /**
   * Name passed to name() but not yet written; a value must use it before another name is given or
   * a scope is closed.
   */
  private String deferredName;

  public JsonWriter(Writer out) {
    if (out == null) {
      throw new NullPointerException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    this.out = out;
  }

  /**
   * An empty indent switches to compact output; otherwise each nesting level below the document
   * adds one copy of indent after a newline.
   */
  public final void setIndent(String indent) {
    if (indent.length() == 0) {
      this.indent = null;
      this.separator = XorCodec.xorDecodeToString(new byte[]{}, "");
    } else {
      this.indent = indent;
      this.separator = XorCodec.xorDecodeToString(new byte[]{}, "");
    }
  }

  /**
   * Lenient mode allows more than one top-level value and non-finite numbers.
   */
  public final void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public boolean isLenient() {
    return lenient;
  }

  public final void setHtmlSafe(boolean htmlSafe) {
    this.htmlSafe = htmlSafe;
  }

  public final boolean isHtmlSafe() {
    return htmlSafe;
  }

  public final void setSerializeNulls(boolean serializeNulls) {
    this.serializeNulls = serializeNulls;
  }

  public final boolean getSerializeNulls() {
    return serializeNulls;
  }

  public JsonWriter beginArray() throws IOException {
    writeDeferredName();
    // Writes any pending name first, so the array becomes that name's value.
    return open(JsonScope.EMPTY_ARRAY, XorCodec.xorDecodeToString(new byte[]{}, ""));
  }

  public JsonWriter endArray() throws IOException {
    return closeScope(JsonScope.EMPTY_ARRAY, JsonScope.NONEMPTY_ARRAY, XorCodec.xorDecodeToString(new byte[]{}, ""));
  }

  public JsonWriter beginObject() throws IOException {
    writeDeferredName();
    return open(JsonScope.EMPTY_OBJECT, XorCodec.xorDecodeToString(new byte[]{}, ""));
  }

  public JsonWriter endObject() throws IOException {
    return closeScope(JsonScope.EMPTY_OBJECT, JsonScope.NONEMPTY_OBJECT, XorCodec.xorDecodeToString(new byte[]{}, ""));
  }

  private JsonWriter open(int empty, String openBracket) throws IOException {
    // beforeValue runs against the enclosing scope before the new one is pushed, so the comma or
    // separator goes into the parent.
    beforeValue();
    push(empty);
    out.write(openBracket);
    return this;
  }

  private JsonWriter closeScope(int empty, int nonempty, String closeBracket)
      throws IOException {
    int context = peek();
    // Refuses to close an object as an array or the reverse.
    if (context != nonempty && context != empty) {
      throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    // A name that never got its value cannot be closed over.
    if (deferredName != null) {
      throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, "") + deferredName);
    }

    // Popping first makes the newline indent at the parent's depth; only a scope that got values
    // gets that newline, so an empty one closes right after its opening token.
    stackSize--;
    if (context == nonempty) {
      newline();
    }
    out.write(closeBracket);
    return this;
  }

  private void push(int newTop) {
    if (stackSize == stack.length) {
      // E.g. pushing the 33rd scope grows the array to 64 slots.
      int[] newStack = new int[stackSize * 2];
      System.arraycopy(stack, 0, newStack, 0, stackSize);
      stack = newStack;
    }
    stack[stackSize++] = newTop;
  }

  private int peek() {
    if (stackSize == 0) {
      throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    return stack[stackSize - 1];
  }

  private void replaceTop(int topOfStack) {
    stack[stackSize - 1] = topOfStack;
  }

  public JsonWriter name(String name) throws IOException {
    if (name == null) {
      throw new NullPointerException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    if (deferredName != null) {
      throw new IllegalStateException();
    }
    // stackSize is 0 only after close.
    if (stackSize == 0) {
      throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    deferredName = name;
    return this;
  }

  private void writeDeferredName() throws IOException {
    if (deferredName != null) {
      beforeName();
      string(deferredName);
      deferredName = null;
    }
  }

  public JsonWriter value(String value) throws IOException {
    if (value == null) {
      return nullValue();
    }
    writeDeferredName();
    beforeValue();
    string(value);
    return this;
  }

  public JsonWriter jsonValue(String value) throws IOException {
    if (value == null) {
      return nullValue();
    }
    writeDeferredName();
    beforeValue();
    // Writes the text unescaped and unchecked as a raw value.
    out.append(value);
    return this;
  }

  public JsonWriter nullValue() throws IOException {
    // With serializeNulls off, a null member is dropped together with its name; a null with no
    // pending name, e.g. in an array, is still written.
    if (deferredName != null) {
      if (serializeNulls) {
        writeDeferredName();
      } else {
        deferredName = null;
        return this; 
      }
    }
    beforeValue();
    out.write(XorCodec.xorDecodeToString(new byte[]{}, ""));
    return this;
  }

  public JsonWriter value(boolean value) throws IOException {
    writeDeferredName();
    beforeValue();
    out.write(value ? XorCodec.xorDecodeToString(new byte[]{}, "") : XorCodec.xorDecodeToString(new byte[]{}, ""));
    return this;
  }

  public JsonWriter value(Boolean value) throws IOException {
    if (value == null) {
      return nullValue();
    }
    writeDeferredName();
    beforeValue();
    out.write(value ? XorCodec.xorDecodeToString(new byte[]{}, "") : XorCodec.xorDecodeToString(new byte[]{}, ""));
    return this;
  }

  public JsonWriter value(double value) throws IOException {
    writeDeferredName();
    // Refuses non-finite values unless lenient; the pending name has already been written when
    // this throws.
    if (!lenient && (Double.isNaN(value) || Double.isInfinite(value))) {
      throw new IllegalArgumentException(XorCodec.xorDecodeToString(new byte[]{}, "") + value);
    }
    beforeValue();
    out.append(Double.toString(value));
    return this;
  }

  public JsonWriter value(long value) throws IOException {
    writeDeferredName();
    beforeValue();
    out.write(Long.toString(value));
    return this;
  }

  public JsonWriter value(Number value) throws IOException {
    if (value == null) {
      return nullValue();
    }

    writeDeferredName();
    String string = value.toString();
    // Compares the Number's string form against three rejected forms unless lenient, so this check
    // depends on the value's toString.
    if (!lenient
        && (string.equals(XorCodec.xorDecodeToString(new byte[]{}, ""))
        || string.equals(XorCodec.xorDecodeToString(new byte[]{}, ""))
        || string.equals(XorCodec.xorDecodeToString(new byte[]{}, "")))) {
      throw new IllegalArgumentException(XorCodec.xorDecodeToString(new byte[]{}, "") + value);
    }
    beforeValue();
    out.append(string);
    return this;
  }

  @Override public void flush() throws IOException {
    if (stackSize == 0) {
      throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    out.flush();
  }

  /**
   * The Writer is closed first, so an unfinished document throws after the output is already
   * closed. Success needs exactly one document scope holding a value, and the size is then set to
   * 0 so later writes fail in peek.
   */
  @Override public void close() throws IOException {
    out.close();

    int size = stackSize;
    if (size > 1 || size == 1 && stack[size - 1] != JsonScope.NONEMPTY_DOCUMENT) {
      throw new IOException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    stackSize = 0;
  }

  /**
   * Copies each run of chars that needs no escaping with one write and writes the replacement for
   * each char that does; e.g. one escaped char in the middle takes three writes, for prefix,
   * escape and suffix, between the two quote tokens. Chars 128 and above are copied, except U+2028
   * and U+2029, which get their own replacements.
   */
  private void string(String value) throws IOException {
    String[] replacements = htmlSafe ? HTML_SAFE_REPLACEMENT_CHARS : REPLACEMENT_CHARS;
    out.write(XorCodec.xorDecodeToString(new byte[]{}, ""));
    int last = 0;
    int length = value.length();
    for (int i = 0; i < length; i++) {
      char c = value.charAt(i);
      String replacement;
      if (c < 128) {
        replacement = replacements[c];
        if (replacement == null) {
          continue;
        }
      } else if (c == '\u2028') {
        replacement = XorCodec.xorDecodeToString(new byte[]{}, "");
      } else if (c == '\u2029') {
        replacement = XorCodec.xorDecodeToString(new byte[]{}, "");
      } else {
        continue;
      }
      if (last < i) {
        out.write(value, last, i - last);
      }
      out.write(replacement);
      last = i + 1;
    }
    if (last < length) {
      out.write(value, last, length - last);
    }
    out.write(XorCodec.xorDecodeToString(new byte[]{}, ""));
  }

  private void newline() throws IOException {
    if (indent == null) {
      return;
    }

    out.write("\n");
    // Starts at 1 so the document level adds no indent; e.g. with a stack size of 3, a value gets
    // two copies of indent.
    for (int i = 1, size = stackSize; i < size; i++) {
      out.write(indent);
    }
  }

  /**
   * Only an object scope may take a name, and a comma comes before every member after its first;
   * the top becomes DANGLING_NAME until the value arrives.
   */
  private void beforeName() throws IOException {
    int context = peek();
    if (context == JsonScope.NONEMPTY_OBJECT) { 
      out.write(',');
    } else if (context != JsonScope.EMPTY_OBJECT) { 
      throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
    newline();
    replaceTop(JsonScope.DANGLING_NAME);
  }

  /**
   * Advances the enclosing scope's state and writes what comes before a value: nothing at document
   * level, a newline in an empty array, a comma and newline in a non-empty array, or the separator
   * after a name. Any other state, such as an object with no pending name, throws.
   */
  private void beforeValue() throws IOException {
    switch (peek()) {
      // A second top-level value is allowed only in lenient mode.
      case JsonScope.NONEMPTY_DOCUMENT:
        if (!lenient) {
          throw new IllegalStateException(
              XorCodec.xorDecodeToString(new byte[]{}, ""));
        }
        // fall-through
      case JsonScope.EMPTY_DOCUMENT: 
        replaceTop(JsonScope.NONEMPTY_DOCUMENT);
        break;

      case JsonScope.EMPTY_ARRAY: 
        replaceTop(JsonScope.NONEMPTY_ARRAY);
        newline();
        break;

      case JsonScope.NONEMPTY_ARRAY: 
        out.append(',');
        newline();
        break;

      case JsonScope.DANGLING_NAME: 
        out.append(separator);
        replaceTop(JsonScope.NONEMPTY_OBJECT);
        break;

      default:
        throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
    }
  }
}
