/*
 * Measures and lays out wrapped text with Android's StaticLayout so it can be drawn glyph by
 * glyph. createPaint builds the paint that every path uses. measureTextBounds turns a wrap width
 * into an even-sized box, or null when a line limit is exceeded. findFittingTextSize
 * binary-searches text sizes against that box, optionally memoized in a BoundsCache. layoutText
 * wraps, realigns and records each line and character in a TextLayoutResult, whose getCharInfo
 * finds a character by flat index starting from a remembered line.
 */
package app.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;

import java.util.ArrayList;

public class TextMeasurer {

  /**
   * Added to every line's right edge from the layout, both when measuring and when laying out;
   * being public, static and mutable, a change here shifts every later result.
   */
  public static int rightPadding = 0x1;

  public static void log(String format, Object... args) {}

  /**
   * The style bits pick the typeface variant and, for BOLD, also turn on fake bold; an outline of
   * 0 or less keeps a fill paint, while a positive outline switches to stroking with that width
   * and round joins.
   */
  public static TextPaint createPaint(Typeface typeface, int size, int outline, int style) {
    Typeface tf = Typeface.create(typeface, style);
    TextPaint paint = new TextPaint();
    paint.setTextSize(size);
    paint.setAntiAlias(true);
    paint.setTypeface(tf);
    if (outline > 0) {
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeJoin(Paint.Join.ROUND);
      paint.setStrokeMiter(outline);
      paint.setStrokeWidth(outline);
    }
    if ((style&Typeface.BOLD) == Typeface.BOLD) {
      paint.setFakeBoldText(true);
    }
    return paint;
  }

  /**
   * Returns an empty Rect for null or empty text, and null when wrapping at lineWidth yields more
   * lines than maxLineCount (-1 disables the limit); otherwise top is 0, bottom is the layout
   * height, and left/right are the extremes over all lines of glyph ink and layout line extents.
   */
  public static Rect measureTextBounds(String text, Typeface typeface, int size, int outline, int style, int lineWidth, int maxLineCount) {
    Rect bounds = new Rect();
    if (text != null && !text.isEmpty()) {
      TextPaint paint = createPaint(typeface, size, outline, style);
      StaticLayout layout = new StaticLayout(text, paint, lineWidth, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, true);
      if (maxLineCount != -1 && layout.getLineCount() > maxLineCount) {
        return null;
      }
      bounds.top = 0;
      bounds.bottom = layout.getHeight();
      bounds.left = 0;
      bounds.right = 0;
      for (int line = 0; line < layout.getLineCount(); ++line) {
        int start = layout.getLineStart(line);
        int end = layout.getLineVisibleEnd(line);
        Rect bnd = new Rect();
        Rect lbnd = new Rect();
        paint.getTextBounds(text, start, end, bnd);
        // A negative inset grows the ink box by the stroke width on each side, e.g. (2,-10,30,3)
        // with outline 2 becomes (0,-12,32,5).
        bnd.inset(-outline, -outline);

        // Only the horizontal extent is merged per line; the vertical size comes from the layout
        // height set above.
        int lineLeft = (int)layout.getLineLeft(line);
        int lineRight = (int)layout.getLineRight(line) + rightPadding;

        lbnd.left = Math.min(bnd.left, lineLeft);
        lbnd.right = Math.max(bnd.right, lineRight);

        // bounds starts at left 0 and right 0, so left only goes negative when some line's ink or
        // position lies left of the origin.
        if (bounds.right < lbnd.right) {
          bounds.right = lbnd.right;
        }
        if (bounds.left > lbnd.left) {
          bounds.left = lbnd.left;
        }
      }
      // round the right edge and the height up to even values
      bounds.right = (bounds.left + bounds.width() + 1) & ~(1);
      // A height of 45 becomes 46, and bottom is moved to match.
      bounds.bottom = bounds.top + ((bounds.height() + 1) & ~(1));
    }
    return bounds;
  }

  /**
   * Keys entries only by text size, so one cache only fits a single set of text, typeface, width
   * and style; putBounds stores a copy, but getBounds hands out the stored instance itself.
   */
  public static class BoundsCache {
    public SparseArray<Rect> cache = new SparseArray<>();

    /**
     * Returns null for a size that was never stored.
     */
    public Rect getBounds(int textSize) {
      return cache.get(textSize);
    }

    public void putBounds(int textSize, Rect bounds) {
      cache.put(textSize, new Rect(bounds));
    }

    public void clear() {
      cache.clear();
    }
  }

  /**
   * 从maxSize到minSize之间寻找值
   * */
  public static int findFittingTextSize(String text, Typeface typeface,
                                        float outlineFactor, int textStyle, int lineWidth,
                                        int maxLineCount, int minSize, int maxSize,
                                        Rect rect,
                                        BoundsCache cache) {
    // Searches sizes minSize..maxSize-1 for the largest one whose measured box fits inside rect,
    // returning minSize when none fits; e.g. with sizes 10..19 where only up to 15 fit, it tests
    // 14 (fits), 17 (no), 15 (fits), 16 (no) and returns 15.
    int med = minSize;
    int l = minSize;
    int u = maxSize - 1;
    while (l <= u) {
      med = (l + u) >>> 1;
      Rect bounds;
      // The outline grows with the size, e.g. factor 0.1 at size 25 rounds 2.5 to 3.
      int outline = Math.round(med * outlineFactor);
      if (cache == null) {
        bounds = measureTextBounds(text, typeface, med, outline, textStyle, lineWidth, maxLineCount);
        if (bounds != null) {
          // Moves the box's top-left to (0,0) before it is compared with rect.
          bounds.offsetTo(0, 0);
        }
      } else {
        // A cached size skips measuring; a null result from exceeding the line limit is never
        // stored, so such sizes are measured again on each visit.
        bounds = cache.getBounds(med);
        if (bounds == null) {
          bounds = measureTextBounds(text, typeface, med, outline, textStyle, lineWidth, maxLineCount);
          if (bounds != null) {
            bounds.offsetTo(0, 0);
            cache.putBounds(med, bounds);
          }
        }
      }
      // 超过最大行数时测量结果为null，
      // 这种情况下应该当作是给的空间不够放下字符
      int r = bounds != null && rect.contains(bounds) ? -1 : 1;
      if (r < 0) {
        // On a fit the search moves up; med is set back to the old lower bound, and when the loop
        // ends right after a fit, l had equalled u, so that value is the size just tested.
        int next = Math.min(l, maxSize);
        l = med + 1;
        med = next;
      } else if (r > 0) {
        // On a miss the search moves down, and med falls to the new upper bound but never below
        // minSize, which is what gets returned when nothing fits.
        u = med - 1;
        med = Math.max(u, minSize);
      } else {
        break;
      }
    }
    return med;
  }

  /**
   * Holds one drawn character, or a surrogate pair: x is its pen position, y and height are its
   * line's top and height, and bounds is its ink box in layout coordinates, widened by the
   * outline.
   */
  public static class CharInfo {
    public final int x;
    public final int y;
    public final int advance;
    public final int height;

    public final Rect bounds;
    public final int baseline;
    public final int index;    // first character index in layout
    public final char[] chars; // the character, or a surrogate pair

    public CharInfo(int x, int y, int advance, int height, int baseline, Rect bounds, int index, char[] chars) {
      this.x = x;
      this.y = y;
      this.advance = advance;
      this.height = height;
      this.bounds = bounds;
      this.baseline = baseline;
      this.index = index;
      this.chars = chars;
    }
  }

  /**
   * x, width and bounds span the whole line, and chars is empty for a line with no visible
   * characters.
   */
  public static class LineInfo {
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final Rect bounds;
    public final int baseline;
    public final int startIndex; // character index of layout text
    public final int endIndex; // visible end character index of layout text
    public final ArrayList<CharInfo> chars;

    public LineInfo(int x, int y, int width, int height, Rect bounds, int baseline, int startIndex, int endIndex, ArrayList<CharInfo> chars) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.bounds = bounds;
      this.baseline = baseline;
      this.startIndex = startIndex;
      this.endIndex = endIndex;
      this.chars = chars;
    }
  }

  /** 可以用于渲染的文字布局，包含各行及各字符的位置信息。
   * */
  public static class TextLayoutResult {
    public final int width;
    public final int height;
    /** 文字布局的裁切范围 */
    public final Rect bounds;
    /** 布局中的行列表 */
    public final ArrayList<LineInfo> lines;
    /**
     * Sum of the sizes of every line's char list, with null lists counting as zero; set by
     * updateTotals.
     */
    public int charCount;

    public TextLayoutResult(int width, int height, Rect bounds, ArrayList<LineInfo> lines) {
      this.width = width;
      this.height = height;
      this.bounds = bounds;
      this.lines = lines;
      this.charCount = 0;
      updateTotals();
    }

    public synchronized int getCharCount() {
      return charCount;
    }

    /**
     * Must be called again after the lines list or any line's char list changes, since getCharInfo
     * trusts the remembered line index, start and length that are reset here to the first line.
     */
    public final void updateTotals() {
      this.charCount = 0;
      if (this.lines != null) {
        for (LineInfo lineInfo: this.lines) {
          if (lineInfo.chars == null) {continue;}
          this.charCount += lineInfo.chars.size();
        }
      }
      currentLineIndex = 0;
      currentLineStart = 0;
      currentLineLength = 0;
      if (lines != null && lines.size() > 0) {
        LineInfo lineInfo = lines.get(currentLineIndex);
        if (lineInfo != null && lineInfo.chars != null) {
          currentLineLength = lineInfo.chars.size();
        }
      }
    }

    // cache of the last looked-up line
    public int currentLineIndex;
    public int currentLineStart;
    public int currentLineLength;

    synchronized public CharInfo getCharInfo(int index) {
      if (lines == null || lines.size() == 0) { throw new IndexOutOfBoundsException();}
      LineInfo lineInfo = lines.get(currentLineIndex);
      if (index >= currentLineStart && index < currentLineStart + currentLineLength) {
        return lineInfo.chars.get(index - currentLineStart);
      } else if (index < currentLineStart) {
        int idx = currentLineStart;
        // Going backward, each earlier line's length is subtracted from the remembered start to
        // get that line's first index.
        for (int i = currentLineIndex - 1; i >= 0; i--) {
          lineInfo = lines.get(i);
          if (lineInfo == null) continue;
          int lineCount = lineInfo.chars.size();
          idx -= lineCount;
          if (index >= idx && index < idx + lineCount) {
            currentLineStart = idx;
            currentLineLength = lineCount;
            currentLineIndex = i;
            return lineInfo.chars.get(index - idx);
          }
        }
      } else if (index >= currentLineStart + currentLineLength) {
        int idx = currentLineStart + currentLineLength;
        for (int i = currentLineIndex + 1; i < lines.size(); i++) {
          lineInfo = lines.get(i);
          if (lineInfo == null) continue;
          int lineCount = lineInfo.chars.size();
          if (index >= idx && index < idx + lineCount) {
            currentLineStart = idx;
            currentLineLength = lineCount;
            currentLineIndex = i;
            return lineInfo.chars.get(index - idx);
          }
          idx += lineCount;
        }
      }
      return null;
    }
  }

  /**
   * 按指定的布局参数生成可用于渲染的布局信息。
   * 布局参数影响的是换行及水平对齐样式。
   * */
  public static TextLayoutResult layoutText(String text, Typeface typeface,
                                            int textSize, int outline,
                                            int style,
                                            Paint.Align alignment, int lineWidth,
                                            int maxLineCount) {
    // The paint gets no stroke here; outline only widens each character's ink box further down.
    // Unlike measureTextBounds, an excess of lines is cut to maxLineCount rather than rejected.
    TextPaint paint = createPaint(typeface, textSize, 0, style);
    StaticLayout layout = new StaticLayout(text, paint, lineWidth,
            Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, true);
    int lineCount = maxLineCount != -1 ? Math.min(layout.getLineCount(), maxLineCount) : layout.getLineCount();

    // The bottom is the top of the first line past the kept ones, which is the height of the kept
    // lines.
    Rect bounds = new Rect(0, 0, 0, layout.getLineTop(lineCount));
    // 所有行中最小的左和最大的右将构成最终的bounds
    for (int line = 0; line < lineCount; ++line) {
      int start = layout.getLineStart(line);
      int end = layout.getLineVisibleEnd(line);
      Rect bnd = new Rect();
      Rect lbnd = new Rect();
      paint.getTextBounds(text, start, end, bnd);

      int lineLeft = (int)layout.getLineLeft(line);
      int lineRight = (int)layout.getLineRight(line) + rightPadding;

      lbnd.left = Math.min(bnd.left, lineLeft);
      lbnd.right = Math.max(bnd.right, lineRight);

      if (bounds.right < lbnd.right) {
        bounds.right = lbnd.right;
      }
      if (bounds.left > lbnd.left) {
        bounds.left = lbnd.left;
      }
    }

    ArrayList<LineInfo> linesInfo = new ArrayList<>();

    // An empty box, such as for empty text, yields a result of size 0 with no lines.
    if (bounds.width() > 0 && bounds.height() > 0) {
      // 以上的步骤完成，得到了一个粗略的布局bounds，
      // 还需要根据得到的bounds和对齐方式重新生成一个正式的layout
      StaticLayout normalLayout = layout;
      // CENTER and RIGHT re-wrap the text at the measured width so alignment happens inside the
      // ink box; any other alignment keeps the first layout, and the re-wrap may change the line
      // count, which is why it is counted again.
      switch (alignment) {
        case CENTER:
          layout = new StaticLayout(text, paint, bounds.width(),
                  Layout.Alignment.ALIGN_CENTER, 1.f, 0.f, true);
          break;
        case RIGHT:
          layout = new StaticLayout(text, paint, bounds.width(),
                  Layout.Alignment.ALIGN_OPPOSITE, 1.f, 0.f, true);
          break;
      }

      CharSequence layoutText = layout.getText();
      lineCount = maxLineCount != -1 ? Math.min(layout.getLineCount(), maxLineCount) : layout.getLineCount();
      log("line count: normal layout %d, aligned layout %d",
              normalLayout.getLineCount(), layout.getLineCount());

      // The box is rebuilt from the aligned layout, starting again at left 0 and right 0.
      bounds.top = 0;
      bounds.left = 0;
      bounds.right = 0;
      bounds.bottom = layout.getLineTop(lineCount);

      for (int line = 0; line < lineCount; ++line) {
        int start = layout.getLineStart(line);
        int left = Math.round(layout.getLineLeft(line));
        int right = Math.round(layout.getLineRight(line) + rightPadding);
        int top = layout.getLineTop(line);
        int bottom = layout.getLineBottom(line);
        int baseline = layout.getLineBaseline(line);
        int end = layout.getLineVisibleEnd(line);
        int count = end - start;

        Rect lineBounds = new Rect(left, top, right, bottom);
        ArrayList<CharInfo> chars = new ArrayList<>();

        if (count > 0) {
          int x = left;
          int height = (bottom - top);
          // i counts chars, so a surrogate pair adds 2 to both i and charIndex, and the pair is
          // measured as one character.
          for (int charIndex = start, i = 0; i < count; i++) {
            char prevChar = layoutText.charAt(charIndex);
            char[] chs;
            if (prevChar >= Character.MIN_HIGH_SURROGATE && prevChar <= Character.MAX_HIGH_SURROGATE) {
              chs = new char[]{ prevChar, layoutText.charAt(charIndex + 1) };
              i += 1;
            } else {
              chs = new char[]{ prevChar };
            }
            Rect charBounds = new Rect();
            paint.getTextBounds(layoutText.toString(), charIndex, charIndex + chs.length, charBounds);
            charBounds.inset(-outline, -outline);
            // Glyph bounds are measured relative to a baseline at y 0, so this moves them to the
            // pen position on this line's baseline.
            charBounds.offset(x, baseline);
            // Each advance is rounded on its own, so x is a sum of rounded advances rather than
            // the layout's own glyph positions.
            int advance = Math.round(paint.measureText(layoutText, charIndex, charIndex+chs.length));

            // Ink that extends past the layout's line edges widens the line box, and from there
            // the whole box.
            lineBounds.left = Math.min(charBounds.left, lineBounds.left);
            lineBounds.right = Math.max(charBounds.right, lineBounds.right);

            chars.add(new CharInfo(x, top, advance, height, baseline, charBounds, charIndex, chs));

            x += advance;
            charIndex += chs.length;
          }

          linesInfo.add(new LineInfo(left, top, (x-left), height,
                  lineBounds, baseline, start, end, chars));
        } else {
          // For a line with no visible characters, position and size come straight from its layout
          // box.
          linesInfo.add(new LineInfo(lineBounds.left, lineBounds.top, lineBounds.width(), lineBounds.height(),
                  lineBounds, baseline, start, end,chars));
        }

        bounds.left = Math.min(bounds.left, lineBounds.left);
        bounds.right = Math.max(bounds.right, lineBounds.right);
      }

      // round the right edge and the height up to even values
      bounds.right = (bounds.left + bounds.width() + 1) & ~(1);
      bounds.bottom = bounds.top + ((bounds.height() + 1) & ~(1));
      // The width is the rounded bounds width, while the height is the height of the used lines
      // without rounding.
      return new TextLayoutResult(bounds.width(), layout.getLineTop(lineCount), bounds, linesInfo);
    } else {
      // Empty result: zero size and an empty line list.
      return new TextLayoutResult(0, 0, bounds, linesInfo);
    }
  }
}
