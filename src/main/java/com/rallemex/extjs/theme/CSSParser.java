/*
 * Reads the input stylesheet into a character buffer and walks it once as a two-state lexer: it
 * skips comments, collects selector, property and value tokens, and acts on each declaration at
 * its ';'. The setters must be called before parse, because they fix the effects, the set of
 * images, the theme name that turns image rewriting on, and the output mode. The token bounds, the
 * read offset and the copy mark are fields that parse shares with its helpers append and
 * getString. Those helpers therefore only make sense while parse is running. Values are cut into
 * tokens by split, and colours are decoded by getRGB, converted by the effects and written back
 * through Colors.
 */
package com.rallemex.extjs.theme;

import com.rallemex.extjs.effects.IEffect;
import com.rallemex.util.FileUtils;
import com.rallemex.widget.Colors;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.RGB;

/**
 * Rewrites a theme stylesheet. Colors are passed through the effects and listed images are moved
 * to the theme's folder. In full mode the whole file is copied with these changes; otherwise only
 * the changed declarations, and colour longhands with several colours, are written under their
 * selectors.
 */
public class CSSParser
{
  private static final int S_DEFAULT = 0;
  private static final int S_COMMENT = 1;

  /**
   * Marks a movable image path; in output it becomes "/images/" plus the theme name plus "/".
   */
  private static final String IMAGES = "/images/default/";

  /*
   * Out
   */
  private PrintWriter out;
  /*
   * Count of chars in file
   */
  private int count;
  /*
   * File content
   */
  private char[] buf;

  /*
   * Begin of token
   */
  private int start = 0;
  /*
   * End of token
   */
  private int end = 0;
  /*
   * Current offset
   */
  private int offset;

  /**
   * End of the text already copied to out in full mode. getString flushes up to each token's
   * start, and a handled declaration moves this past its value so the source value is not copied a
   * second time.
   */
  private int lastPosition;

  /**
   * Applied to every colour in array order, so each effect sees the previous one's result.
   */
  private IEffect[] effects = IEffect.NO_EFFECTS;

  /**
   * Also switched on for the length of one declaration when a colour longhand with several colours
   * is written in partial mode.
   */
  private boolean full;

  private String name;
  /**
   * Paths relative to the default image folder, such as "grid/a.gif", matched exactly against the
   * text after IMAGES.
   */
  private Set images = Collections.EMPTY_SET;

  // splits a value on spaces that are outside quotes and parentheses
  private static String[] split(String value)
  {
    String[] result = new String[0];
    if (value != null && value.length() > 0)
    {
      int start = 0;
      int end = 0;
      // Holds the closing character awaited inside quotes or parentheses, or 0 outside them;
      // spaces seen while it is set stay in the token. Parentheses are not counted, so the first
      // ')' closes.
      char type = 0;
      List tokens = null;
      char[] cs = value.toCharArray();
      for (int i = 0; i < cs.length; i++)
      {
        char c = cs[i];
        if (type == 0)
        {
          if (c == ' ')
          {
            // Nothing is pending, so leading or repeated spaces just move both bounds forward.
            if (start == end)
            {
              start++;
              end++;
            }
            else
            {
              if (tokens == null)
              {
                tokens = new ArrayList();
              }
              tokens.add(new String(cs, start, end - start));
              start = ++end;
            }
          }
          else
          {
            ++end;
            switch (c)
            {
              case '"':
              case '\'':
                type = c;
              break;
              case '(':
                type = ')';
              break;
            }
          }
        }
        else
        {
          ++end;
          if (type == c)
          {
            type = 0;
          }
        }
      }
      // Trace: "url(a b.gif)  no-repeat" yields "url(a b.gif)" and "no-repeat". A null, empty or
      // all-space value yields an empty array.
      if (end > start)
      {
        if (tokens == null)
        {
          result = new String[1];
          // A lone token covering the whole value is returned as the same string object.
          if (start == 0 && end == value.length())
          {
            result[0] = value;
          }
          else
          {
            result[0] = new String(cs, start, end - start);
          }
        }
        else
        {
          tokens.add(new String(cs, start, end - start));
        }
      }
      if (tokens != null)
      {
        result = new String[tokens.size()];
        tokens.toArray(result);
      }
    }
    return result;
  }

  /**
   * Since offset already points past c, the first non-space character opens the token at offset -
   * 1. Later characters only move end, so inner spaces are kept and trailing ones dropped: " a b "
   * gives "a b".
   */
  private void append(char c)
  {
    if (c != ' ')
    {
      if (start == end)
      {
        start = offset - 1;
        end = offset;
      }
      else
      {
        end = offset;
      }
    }
  }

  /**
   * In full mode, first copies all untouched text between the copy mark and this token's start.
   * The token text itself stays in buf and goes out with the next flush unless it is replaced.
   * Setting start to end makes the next append open a fresh token. Returns null when no token is
   * pending.
   */
  private String getString()
  {
    if (full)
    {
      if (lastPosition < start)
      {
        out.write(buf, lastPosition, start - lastPosition);
        lastPosition = start;
      }
    }
    if (end > start)
    {
      String result = new String(buf, start, end - start);
      start = end;
      return result.trim();
    }
    return null;
  }

  private int getRGB(String value)
  {
    // parse css color
    int len = value.length();
    if (len > 0) {
      char c = value.charAt(0);
      if (c == '#') {
        int rgb = -1;
        // Each short digit p becomes p * 17, shifted in a byte at a time: "#f80" gives 0xff, then
        // 0xff88, then 0xff8800.
        if (len == 4) {
          rgb = 0;
          for (int i = 1; i < len; i++) {
            int p = 0;
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
              p = (ch - '0');
            } else if (ch >= 'a' && ch <= 'f') {
              p = (10 + ch - 'a');
            }
            else
            {
              if (ch >= 'A' && ch <= 'F') {
                p = (10 + ch - 'A');
              }
            }
            rgb = (rgb << 8) + (p << 4) + p;
          }
        } else if (len == 7) {
          rgb = 0;
          for (int i = 1; i < len; i++) {
            int p = 0;
            char ch = value.charAt(i);
            if (ch >= '0' && ch <= '9') {
              p = (ch - '0');
            } else if (ch >= 'a' && ch <= 'f') {
              p = (10 + ch - 'a');
            }
            else
            {
              if (ch >= 'A' && ch <= 'F') {
                p = (10 + ch - 'A');
              }
            }
            rgb = (rgb << 4) + p;
          }
        }
        // A '#' value of any other length keeps -1, which callers read as "not a colour".
        return rgb;
      } else if (Character.isLetter(c)) {
        Colors.NamedColor hcolor = Colors.getColor(value);
        if (hcolor != null) {
          return hcolor.getValue();
        }
      }
    }
    return -1;
  }

  public void setThemeName(String name) {
    // "default" maps to null, which disables image rewriting, since the source paths already point
    // at the default folder.
    this.name = "default".equals(name) ? null : name;
  }

  public void setImages(Collection images) {
    // A HashSet copy gives constant-time lookups per image token.
    if (images == null || images.size() == 0) {
      this.images = Collections.EMPTY_SET;
    } else {
      this.images = new HashSet(images);
    }
  }

  public void setFull(boolean full) {
    this.full = full;
  }

  public void setEffects(IEffect[] effects) {
    this.effects = effects;
  }

  public void parse(String input, String output) throws IOException
  {
    FileUtils fileUtils = new FileUtils();

    // 0xffff can't be '/' or '*', so the first character never looks like the second half of a
    // comment mark.
    char previous = 0xffff;
    char c;

    int depth = 0;

    String property = null;
    String selector = null;
    // In partial mode this is true while the current block's selector is still unwritten. Inside
    // the value loop it means the current source token has not been replaced and must be copied.
    boolean needSelector = false;
    int rgb;

    int type = S_DEFAULT;

    RGB rgbColor = new RGB(0, 0, 0);
    buf = fileUtils.getContents(input);
    count = buf.length;

    // Resetting the position fields lets the same parser be reused for another file.
    this.end = 0;
    this.start = 0;
    this.offset = 0;
    this.lastPosition = 0;

    try
    {
      out = new PrintWriter(new BufferedWriter(new FileWriter(output)));
      while (offset < count)
      {
        c = buf[offset++];
        switch (type)
        {
          case S_DEFAULT :
            if (c == '}' && property != null)
            {
              // The last declaration of a block may lack its ';'. It is ended here as if one stood
              // before the '}', which is then read again.
              c = ';';
              offset--;
            }
            switch (c)
            {
              case '{' :
                depth++;
                needSelector = true;
                // The text gathered since the last '}' or handled declaration is the selector;
                // colons at depth 0, as in "a:hover", never end a token.
                selector = getString();
              break;

              case '}' :
                if (!full) {
                  // A '}' is printed only if something was written for this block, so blocks with
                  // no changed declaration vanish from partial output.
                  if (!needSelector) {
                    out.println('}');
                  }
                }
                depth--;
                // Drops any pending token so stray text before the '}' does not join the next
                // selector.
                start = end = offset;
              break;

              case ':' :
                if (depth > 0)
                {
                  property = getString();
                  if (depth > 1)
                  {
                    // Nested blocks, such as those inside at-rules, are reported on standard
                    // output and parsed as if flat.
                    System.out.println("error");
                  }
                }
              break;

              case '*' :
                if (previous == '/')
                {
                  type = S_COMMENT;
                  // If the pending token is only the '/', dropping it keeps the comment mark out
                  // of the next token. In full mode the comment text is still copied by the next
                  // flush.
                  if (start == end - 1)
                  {
                    end--;
                  }
                }
                else
                {
                  append(c);
                }
              break;

              default :
                if (c == ';')
                {
                  if (property != null)
                  {
                    String value = getString();
                    // A null value from an empty declaration splits to no tokens, so only the
                    // closing ';' is handled.
                    String[] values = split(value);
                    // Several colours of one longhand, as in "border-color: #fff #000", are written
                    // as one declaration, the way full mode writes it; one each would keep only the
                    // last.
                    boolean whole = !full && values.length > 1 && property.endsWith("color");
                    if (whole) {
                      if (needSelector) {
                        out.print(selector);
                        out.print(" {");
                      }
                      out.print(property);
                      out.print(':');
                      // The flag is restored after the loop, so this one declaration reuses the
                      // full-mode token writing.
                      full = true;
                    }
                    for (int j = 0; j < values.length; j++) {
                      if (full) {
                        // Each token starts as unreplaced; a colour or image rewrite clears the
                        // flag so the original is not printed as well.
                        needSelector = true;
                      }
                      String imp = null;

                      value = values[j];
                      int impIndex = value.indexOf('!');
                      if (impIndex != -1) {
                        // "#fff!important" is split into the value "#fff" and the marker
                        // "!important", and the marker is written back after the converted value.
                        imp = value.substring(impIndex);
                        // remove imp
                        value = value.substring(0, impIndex);
                      } else if (!full && values[values.length - 1].charAt(0) == '!') {
                        // A marker after a space is a token of its own; in partial mode every
                        // declaration written for this value carries it.
                        imp = values[values.length - 1];
                      }
                      rgb = getRGB(value);
                      if (rgb == -1) {
                        if (name != null) {
                          int l = value.length();
                          if (l > 20) {
                            char ch = value.charAt(0);
                            // Only values longer than 20 characters are checked. A value starting
                            // with 'u' is treated as url(...) and trimmed of its closing ')',
                            // quotes and spaces; a value starting with 'i' keeps its full length.
                            if (ch == 'u' || ch == 'i') {
                              int k = value.indexOf(IMAGES);
                              if (k != -1) {
                                if (ch == 'u') {
                                  while (l > 0)
                                  {
                                    l--;
                                    ch = value.charAt(l);
                                    if (ch != ' ' && ch != ')' && ch != '"'
                                        && ch != '\'') {
                                      l++;
                                      break;
                                    }
                                  }
                                }
                                // Trace with theme "gray": "url(../images/default/grid/a.gif)"
                                // gives the image "grid/a.gif" and is written as
                                // "url(../images/gray/grid/a.gif)".
                                String image = value.substring(k
                                    + IMAGES.length(), l);
                                if (images.contains(image)) {
                                  if (full) {
                                    needSelector = false;
                                    if (j > 0) {
                                      out.print(' ');
                                    }
                                    out.print(value.substring(0, k));
                                    out.print("/images/");
                                    out.print(name);
                                    out.print('/');
                                    out.print(image);
                                    if (l < value.length()) {
                                      out.print(value.substring(l));
                                    }
                                    if (imp != null) {
                                      out.print(imp);
                                    }
                                  } else {
                                    if (needSelector) {
                                      needSelector = false;
                                      out.print(selector);
                                      out.print(" {");
                                    }
                                    out.print(property);
                                    // A shorthand such as background with several tokens is
                                    // written as the background-image longhand, so the other
                                    // tokens keep their source values.
                                    if (values.length > 1 && !property.endsWith("image")) {
                                      out.print("-image");
                                    }
                                    out.print(':');
                                    out.print(value.substring(0, k));
                                    out.print("/images/");
                                    out.print(name);
                                    out.print('/');
                                    out.print(image);
                                    if (l < value.length()) {
                                      out.print(value.substring(l));
                                    }
                                    if (imp != null) {
                                      out.print(imp);
                                    }
                                    out.print(';');
                                  }
                                }
                              }
                            }
                          }
                        }
                      } else {
                        // The top byte is kept while the effects work on the three 8-bit channels;
                        // the colour is written only if they changed it.
                        int a = (rgb) & 0xff000000;
                        rgbColor.red = (rgb >> 16) & 0xff;
                        rgbColor.green = (rgb >> 8) & 0xff;
                        rgbColor.blue = (rgb) & 0xff;
                        for (int i = 0; i < effects.length; i++) {
                          effects[i].convert(rgbColor);
                        }

                        int converted = a | (rgbColor.red << 16)
                            | (rgbColor.green << 8) | (rgbColor.blue);

                        if (converted != rgb) {
                          if (full) {
                            needSelector = false;
                            if (j > 0) {
                              out.print(' ');
                            }
                            out.print(Colors.toString(rgbColor));
                            if (imp != null) {
                              out.print(imp);
                            }
                          } else {
                            if (needSelector) {
                              needSelector = false;
                              out.print(selector);
                              out.print(" {");
                            }
                            out.print(property);
                            // For example, "border: 1px solid #ccc" becomes a single
                            // "border-color:" declaration with the converted colour.
                            if (values.length > 1) {
                              out.print("-color");
                            }
                            out.print(':');
                            out.print(Colors.toString(rgbColor));
                            if (imp != null) {
                              out.print(imp);
                            }
                            out.print(';');
                          }
                        }
                      }
                      // Tokens that were neither colours nor listed images, and colours the
                      // effects left unchanged, are copied as they stand.
                      if (full) {
                        if (needSelector) {
                          if (j > 0) {
                            out.print(' ');
                          }
                          out.print(values[j]);
                        }
                      }
                    }
                    // The source ';' lies before offset and is skipped by the copy mark, so it is
                    // written again here.
                    if (full) {
                      out.print(';');
                    }
                    if (whole) {
                      full = false;
                      needSelector = false;
                    }
                    property = null;
                    // Moves the copy mark past the handled value so full mode does not copy it a
                    // second time.
                    lastPosition = offset;
                  }
                }
                else
                {
                  append(c);
                }
              break;
            }
          break;

          case S_COMMENT :
            // end of comment
            if (c == '/' && previous == '*')
            {
              type = S_DEFAULT;
            }
          break;

        }
        previous = c;
      }
      if (full) {
        // Copies whatever follows the last handled declaration, including the final '}' and any
        // trailing comments.
        if (lastPosition < count) {
          out.write(buf, lastPosition, count - lastPosition);
        }
      }
      // Pure black is also passed through the effects. If the result differs, rules giving text in
      // panels, buttons, inputs and layers the converted colour are appended in either mode.
      rgbColor.red = 0;
      rgbColor.green = 0;
      rgbColor.blue = 0;
      for (int i = 0; i < effects.length; i++) {
        effects[i].convert(rgbColor);
      }
      if (!(rgbColor.red == 0 && rgbColor.green == 0 && rgbColor.blue == 0)) {
        String colorValue = Colors.toString(rgbColor);
        out.println();
        out.print(".x-panel div,button,input { color:");
        out.print(colorValue);
        out.println("; }");
        out.print(".x-layer div { color:");
        out.print(colorValue);
        out.println("; }");
      }
    }
    finally
    {
      // Closes the writer even when reading or writing fails, so the output file is flushed and
      // released.
      if (out != null)
      {
        out.close();
      }
    }
  }
}
