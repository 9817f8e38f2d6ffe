/*
 * Builds a DOM subtree describing one text title taken from a MediaTitle, so that it can be
 * serialised as a MetaLayer element. createLayer is the entry point: it wraps a string list, and
 * createMetaString fills that list with character, line, paragraph, font, face, border, shadow and
 * path lists, each built by its own method from the shared document and media fields. Positions
 * and sizes come from the media's glyph layout in pixels and are scaled onto a 320 by 240 canvas.
 * The character, line and paragraph builders each read the glyph layout separately but number
 * characters the same way, with one slot for each LF and CR pseudo-character, so their indices
 * stay in step.
 */
package app.beldevia.export;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.media.MediaTitle;
import app.render.TextMeasurer;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * LayerXmlBuilder: XML builder for the MetaLayer child nodes
 */
public class LayerXmlBuilder
    implements XmlNodeProvider
{
	////////////////////////////////////////////////////////////////////////////
	// Data members
	
	public Document document;
	/**
	 * Source of every value written: glyph layout, reference size, offsets, colours, font and path
	 * settings; all scaling helpers divide by its reference width or height.
	 */
	public MediaTitle media;

	////////////////////////////////////////////////////////////////////////////
	// XML element name string mappings

	static final class ELEMENT
	{	
		// Layer
		static final String METALAYER = "MetaLayer";
		
		// Layer attributes
		static final String LAYERMEDIATYPE = "LayerMediaType";
		static final String LAYERMEDIAPTR = "LayerMediaPtr";
		static final String LAYERBEGINTIME = "LayerBeginTime";
		static final String LAYERENDTIME = "LayerEndTime";
		static final String LAYERVISIBLE = "LayerVisible";
		
		// One text string
		static final String METASTRING = "MetaString";
		
		// String attributes
		static final String INDEX = "Index";
		static final String LEFT = "Left";
		static final String TOP = "Top";
		static final String WIDTH = "Width";
		static final String HEIGHT = "Height";
		static final String PARAGRAPHCOUNT = "ParagraphCount";
		static final String WIDTHLIMIT = "WidthLimit";
		static final String ROTATEDEGREE = "RotateDegree";
		static final String VERTICAL = "Vertical";
		static final String PATHID = "PathID";
		static final String PATHPROGRESS = "PathProgress";
		static final String MASKFILE = "MaskFile";
		
		// n characters
		static final String CHARLIST = "CharList";
		static final String METACHARACTER = "MetaCharacter";
		
		// Character attributes
		static final String VALUE = "Value";
		static final String WIDTHSCALE = "WidthScale";
		static final String SPACING = "Spacing";
		static final String LINEINDEX = "LineIndex";
		static final String FACEINDEX = "FaceIndex";
		static final String BORDERINDEX = "BorderIndex";
		static final String SHADOWINDEX = "ShadowIndex";
		
		// Line attributes
		static final String METALINE = "MetaLine";
		/**
		 * Private names are still readable by the enclosing builder, since ELEMENT is a nested
		 * class.
		 */
		private static final String CHARSTART = "CharStart";
		private static final String CHAREND = "CharEnd";
		private static final String PARAGRAPHINDEX = "ParagraphIndex";
		
		// Paragraph attributes
		static final String METAPARAGRAPH = "MetaParagraph";
		private static final String LINESTART = "LineStart";
		private static final String LINEEND = "LineEnd";
		private static final String ALIGN = "Align";
		private static final String LINESPACE = "LineSpace";
		private static final String BEFORESPACE = "BeforeSpace";
		private static final String AFTERSPACE = "AfterSpace";
		private static final String LEFTINDENT = "LeftIndent";
		private static final String RIGHTINDENT = "RightIndent";
		
		// Style attributes
		static final String ENABLE = "Enable";
		static final String COLOR1 = "Color1";
		static final String COLOR2 = "Color2";
		static final String GRADTYPE = "GradType";
		static final String ALPHA = "Alpha";
		static final String BLURRADIUS = "BlurRadius";
		
		// Shadow
		private static final String ENABLEFACE = "EnableFace";
		private static final String ENABLEBORDER = "EnableBorder";
		private static final String OFFSETX = "OffsetX";
		private static final String OFFSETY = "OffsetY";
		
		// Simple nodes
		static final String LINELIST = "LineList";
		static final String PARAGRAPHLIST = "ParagraphList";
		static final String PATHLIST = "PathList";
		
		// Arrays
		static final String BORDERLIST = "BorderList";
		static final String SHADOWLIST = "ShadowList";
		
		// Path attributes
		static final String METAPATH = "MetaPath";
		static final String KEYFRAME = "KeyFrame";
		
		// META_BORDER
		static final String METABORDER = "MetaBorder";
		static final String SIZE = "Size";
		
		// META_SHADOW
		static final String METASHADOW = "MetaShadow";

		// Font data
		static final String FONTLIST = "FontList";
		static final String METAFONT = "MetaFont";
		static final String LOGFONT = "LogFont";
		static final String SIZERATIO = "SizeRatio";
		static final String ASCENT = "Ascent";
		static final String DESCENT = "Descent";
		static final String INTLEAD = "IntLead";
		static final String EXTLEAD = "ExtLead";
		static final String STRIKEOUTPOS = "StrikeoutPos";
		static final String STRIKEOUTSIZE = "StrikeoutSize";
		static final String UNDERLINEPOS = "UnderlinePos";
		static final String UNDERLINESIZE = "UnderlineSize";

		// Face data
		static final String FACELIST = "FaceList";
		static final String METAFACE = "MetaFace";
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Construction & initialization
	
	public LayerXmlBuilder(Document doc, MediaTitle media)
	{
		// Every create method builds its elements with this document, so the returned nodes belong
		// to it and can be appended to its tree.
		document = doc;
		this.media = media;
		
	}

	////////////////////////////////////////////////////////////////////////////
	// Public methods
	
	/**
	 * Builds the MetaLayer node representing this LayerXmlBuilder object
	 */
	public Node createLayer()
	{
		Element layer = document.createElement(ELEMENT.METALAYER);
		
		// Layer attributes
		layer.setAttribute(ELEMENT.LAYERMEDIATYPE, "1");
		// Media type, pointer, time span and visibility are written as fixed values; only the
		// string list beneath depends on the media.
		layer.setAttribute(ELEMENT.LAYERMEDIAPTR, "0");
		layer.setAttribute(ELEMENT.LAYERBEGINTIME, "0.000000");
		layer.setAttribute(ELEMENT.LAYERENDTIME, "1.000000");
		layer.setAttribute(ELEMENT.LAYERVISIBLE, "true");
		layer.appendChild(createStringList());
		
		return layer;
	}
	
	////////////////////////////////////////////////////////////////////////////
	// Helper methods
	
	/**
	 * Scales a horizontal value in media pixels to the 320-unit wide canvas
	 */
	public final float scaleToX(float x)
	{
		// The reference width is clamped to at least 1 so a zero or unset width cannot divide by
		// zero. Example: a 1280-pixel-wide reference and x = 640 give 320 × 640 / 1280 = 160.
		return 320.0f * x / Math.max(media.getRefWidth(), 1.0f);
	}
	
	/**
	 * Scales a vertical value in media pixels to the 240-unit high canvas
	 */
	public final float scaleToY(float y)
	{
		// Same as scaleToX but against the 240-unit height. Example: a 720-pixel reference and y =
		// 360 give 120.
		return 240.0f * y / Math.max(media.getRefHeight(), 1.0f);
	}
	
	/**
	 * Maps an X value within the media to canvas coordinates
	 * @param x Horizontal media pixel value
	 * @return X value on the canvas
	 */
	public final float mapX(int x)
	{
		// Unlike scaleToX, this adds the media's pixel offset before scaling, so it places an
		// absolute position rather than a size. Example: pixelX 100, x 0 and a 640 reference width
		// give 320 × 100 / 640 = 50.
		return 320 * (x + media.getPixelX()) / Math.max(media.getRefWidth(), 1.0f);		
	}
	
	/**
	 * Maps a Y value within the media to canvas coordinates
	 * @param y Vertical media pixel value
	 * @return Y value on the canvas
	 */
	public final float mapY(int y)
	{
		// Adds the media's vertical pixel offset before scaling to the 240-unit height, mirroring
		// mapX.
		return 240 * (y + media.getPixelY()) / Math.max(media.getRefHeight(), 1.0f);
	}
	
	/**
	 * Emits one MetaLine for each non-null layout line, with each line treated as its own
	 * paragraph. Its character ranges must match the slot numbering in createCharList, where each
	 * line after the first starts with an LF and each line before the last ends with a CR.
	 */
	public final Node createLineList()
	{
		Element lineList = document.createElement(ELEMENT.LINELIST);
		
		TextMeasurer.TextLayoutResult layout = media.getGlyphLayout();
		int lineCount = layout.lines.size();
		int charIndex = 0;
		for (int i = 0; i < lineCount; ++i)
		{
			TextMeasurer.LineInfo lineInfo = layout.lines.get(i);
			if (lineInfo != null)
			{
				// Increment for each character, LF (if not first line) and CR (if not last line) that we traverse
				int nextLine = charIndex + lineInfo.chars.size() - 1;
				if (i > 0) ++nextLine;
				if (i < lineCount - 1) ++nextLine;
				lineList.appendChild(createMetaLine(i, i, charIndex, nextLine, layout, lineInfo));
				// The next line begins right after the last slot of this one, CR included.
				charIndex = nextLine + 1;
			}
		}
		return lineList;
	}
	
	/**
	 * Creates one line entry in the line list
	 * @param lineIndex
	 * @param paraIndex
	 * @param charStart
	 * @param charEnd
	 * @param layout
	 * @param lineInfo
	 */
	public final Node createMetaLine(int lineIndex, int paraIndex, int charStart, int charEnd,
			TextMeasurer.TextLayoutResult layout, TextMeasurer.LineInfo lineInfo)
	{
		// Line index and paragraph index are passed separately, but createLineList passes the same
		// value for both.
		Element node = document.createElement(ELEMENT.METALINE);
		node.setAttribute(ELEMENT.INDEX, String.valueOf(lineIndex));
		// Horizontal position is relative to the whole layout's left edge, clamped so it never
		// goes negative.
		node.setAttribute(ELEMENT.LEFT, String.format(Locale.US, "%.6f", Math.max(scaleToX(lineInfo.bounds.left - layout.bounds.left), 0.0f)));
		// Top is always scaleToY(0), which is 0, so every line is placed at the top of its own
		// paragraph box.
		node.setAttribute(ELEMENT.TOP, String.format(Locale.US, "%.6f", Math.max(scaleToY(0), 0.0f)));
		node.setAttribute(ELEMENT.WIDTH, String.format(Locale.US, "%.6f", scaleToX(lineInfo.bounds.width())));
		node.setAttribute(ELEMENT.HEIGHT, String.format(Locale.US, "%.6f", scaleToY(lineInfo.bounds.height())));
		node.setAttribute(ELEMENT.CHARSTART, String.valueOf(charStart));
		node.setAttribute(ELEMENT.CHAREND, String.valueOf(charEnd));
		node.setAttribute(ELEMENT.PARAGRAPHINDEX, String.valueOf(paraIndex));
		return node;
	}
	
	/**
	 * Describes the whole text block and then appends its child lists in a fixed order:
	 * characters, lines, paragraphs, fonts, faces, borders, shadows and paths.
	 */
	public final Node createMetaString()
	{
		TextMeasurer.TextLayoutResult layout = media.getGlyphLayout();
		Element node = document.createElement(ELEMENT.METASTRING);
		node.setAttribute(ELEMENT.INDEX, "0");
		// The block's position uses mapX and mapY, so it includes the media's pixel offset. The
		// sizes below use plain scaling, because a width or height must not be shifted.
		node.setAttribute(ELEMENT.LEFT, String.format(Locale.US, "%.6f", mapX(layout.bounds.left)));
		node.setAttribute(ELEMENT.TOP, String.format(Locale.US, "%.6f", mapY(layout.bounds.top)));
		node.setAttribute(ELEMENT.WIDTH, String.format(Locale.US, "%.6f", scaleToX(layout.bounds.width())));
		node.setAttribute(ELEMENT.HEIGHT, String.format(Locale.US, "%.6f", scaleToY(layout.bounds.height())));
		// Every layout line becomes its own paragraph, so the paragraph count equals the line
		// count.
		node.setAttribute(ELEMENT.PARAGRAPHCOUNT, String.valueOf(layout.lines.size()));
		node.setAttribute(ELEMENT.WIDTHLIMIT, "10000000.000000");
		// The %d conversion requires getRotation to return an integer type; a floating value would
		// throw an IllegalFormatConversionException.
		node.setAttribute(ELEMENT.ROTATEDEGREE, String.format(Locale.US, "%d", media.getRotation()));
		node.setAttribute(ELEMENT.VERTICAL, "false");
		node.setAttribute(ELEMENT.PATHID, "PATH_NOEFFECT");
		node.setAttribute(ELEMENT.PATHPROGRESS, "1.000000");
		node.setAttribute(ELEMENT.MASKFILE, "");
		
		node.appendChild(createCharList());
		node.appendChild(createLineList());
		node.appendChild(createParagraphList());
		node.appendChild(createFontList());
		node.appendChild(createFaceList());
		node.appendChild(createBorderList());
		node.appendChild(createShadowList());
		node.appendChild(createPathList());
		return node;
	}
	
	/**
	 * Emits one MetaParagraph for each non-null line, passing the line index as both the start and
	 * end line, so each paragraph covers exactly one line.
	 */
	public final Node createParagraphList()
	{
		Element paragraphList = document.createElement(ELEMENT.PARAGRAPHLIST);
		
		TextMeasurer.TextLayoutResult layout = media.getGlyphLayout();
		int lineCount = layout.lines.size();
		for (int i = 0; i < lineCount; ++i)
		{
			TextMeasurer.LineInfo lineInfo = layout.lines.get(i);
			if (lineInfo != null)
				paragraphList.appendChild(createMetaParagraph(i, i, layout, lineInfo));
		}
		return paragraphList;
	}
	
	/**
	 * Paragraph boxes sit at left 0 and take their vertical offset from the layout's top edge, so
	 * paragraphs stack downward in layout order.
	 */
	public final Node createMetaParagraph(int lineStart, int lineEnd, TextMeasurer.TextLayoutResult layout, TextMeasurer.LineInfo lineInfo)
	{
		Element node = document.createElement(ELEMENT.METAPARAGRAPH);
		node.setAttribute(ELEMENT.INDEX, String.valueOf(lineEnd));
		node.setAttribute(ELEMENT.LEFT, String.format(Locale.US, "%.6f", Math.max(scaleToX(0.0f), 0.0f)));
		// The offset is relative to the layout top and clamped at zero. Example: a line top of
		// 150, a layout top of 100 and a 480-pixel reference give 240 × 50 / 480 = 25.
		node.setAttribute(ELEMENT.TOP, String.format(Locale.US, "%.6f", Math.max(scaleToY(lineInfo.bounds.top - layout.bounds.top), 0.0f)));
		node.setAttribute(ELEMENT.WIDTH, String.format(Locale.US, "%.6f", scaleToX(lineInfo.bounds.width())));
		node.setAttribute(ELEMENT.HEIGHT, String.format(Locale.US, "%.6f", scaleToY(lineInfo.bounds.height())));
		node.setAttribute(ELEMENT.LINESTART, String.valueOf(lineStart));
		node.setAttribute(ELEMENT.LINEEND, String.valueOf(lineStart));
		// Every paragraph gets the media's single horizontal alignment, translated by toAlignCode.
		node.setAttribute(ELEMENT.ALIGN, String.valueOf(toAlignCode(media.getHorizontalAlignValue())));
		node.setAttribute(ELEMENT.LINESPACE, "0.000000");
		node.setAttribute(ELEMENT.BEFORESPACE, "0.000000");
		node.setAttribute(ELEMENT.AFTERSPACE, "0.000000");
		node.setAttribute(ELEMENT.LEFTINDENT, "0.000000");
		node.setAttribute(ELEMENT.RIGHTINDENT, "0.000000");
		return node;
	}
	
	/**
	 * Maps alignment values to output codes: 0 gives 0, 1 gives 2, 2 gives 6. Any other value
	 * falls through to the default and also gives 0.
	 */
	public static int toAlignCode(int align)
	{
		switch(align)
		{
		default:
		case(0): return 0;
		case(1): return 2;
		case(2): return 6;
		}
	}
	
	/**
	 * Writes the path list for this layer
	 */
	public final Node createPathList()
	{
		// With no path spec the list stays empty. Otherwise it gets four key frames that move into
		// the start path and later out along the end path.
		Element node = document.createElement(ELEMENT.PATHLIST);
		MediaTitle.PathSpec spec = media.getPathSpec();
		if (spec != null)
		{
			// Key frames run from 0 to 1 along the layer's time. Example: startPercent 0.25 and
			// endPercent 0.2 give frames at 0, 0.25, 0.8 and 1, with progress 0, 1, 1, 0, so the
			// start path runs over the first quarter and the end path over the last fifth.
			node.appendChild(createMetaPath(1, 0.0f, spec.startName, 0.0f));
			node.appendChild(createMetaPath(2, spec.startPercent, spec.startName, 1.0f));
			node.appendChild(createMetaPath(3, 1 - spec.endPercent, spec.endName, 1.0f));
			node.appendChild(createMetaPath(4, 1.0f, spec.endName, 0.0f));
		}
		return node;
	}
	
	/**
	 * Creates one META_PATH element
	 * @param index
	 * @param keyFrame
	 * @param pathId
	 * @param percentComplete
	 */
	public final Node createMetaPath(int index, float keyFrame, String pathId, float percentComplete)
	{
		// A null path name falls back to the no-effect identifier, so the PathID attribute is
		// always set.
		if (pathId == null) pathId = "PATH_NOEFFECT";
		Element node = document.createElement(ELEMENT.METAPATH);
		node.setAttribute(ELEMENT.INDEX, String.valueOf(index));
		node.setAttribute(ELEMENT.KEYFRAME, String.format(Locale.US, "%.6f", keyFrame));
		node.setAttribute(ELEMENT.PATHID, pathId);
		node.setAttribute(ELEMENT.PATHPROGRESS, String.format(Locale.US, "%.6f", percentComplete));
		return node;
	}
	
	/**
	 * Writes the border list for this title
	 */
	public final Node createBorderList()
	{
		// The border size is scaled horizontally and rounded. Example: a size of 8 on a
		// 1280-pixel-wide reference gives round(2.0) = 2. A null border colour still yields an
		// entry, but with Enable set to false.
		Element border = document.createElement(ELEMENT.BORDERLIST);
		border.appendChild(createMetaBorder(
				media.getBorderColor(),
				Math.round(scaleToX(media.getBorderSize())),
				media.getOpacity()));
		return border;
	}

	/**
	 * Writes the shadow list for this title
	 */
	public final Node createShadowList()
	{
		// Always writes exactly one shadow entry; createMetaShadow marks it disabled when the
		// media has no shadow attributes.
		Element shadow = document.createElement(ELEMENT.SHADOWLIST);
		shadow.appendChild(createMetaShadow(media.getShadowAttrs(), media.getOpacity()));
		return shadow;
	}

	/**
	 * Writes the string list for this metalayer
	 */
	public final Node createStringList()
	{
		// The list holds a single MetaString, which carries all the text of the title.
		Element element = document.createElement("StringList");
		element.appendChild(createMetaString());
		return element;
	}
	
	/**
	 * Writes a carriage return pseudo-character at the end of one paragraph of text
	 * @param charCount Number characters that precede this one in the title
	 * @param lineIndex Index of the current (just completed) line within the title
	 * @param lineInfo Structure describing the just-completed line
	 * @return XML character node
	 */
	public final Node createCarriageReturn(int charCount, int lineIndex, TextMeasurer.LineInfo lineInfo)
	{
		// The CR takes the slot right after the line's last character and records the index of the
		// line it closes.
		Element node = document.createElement(ELEMENT.METACHARACTER);
		node.setAttribute(ELEMENT.INDEX, String.valueOf(charCount));
		// Character value 13 is the carriage return code point.
		node.setAttribute(ELEMENT.VALUE, String.valueOf(13));
		// The CR is placed at the line's right edge, measured from the line's left, and has zero
		// width, so it adds no visible extent.
		node.setAttribute(ELEMENT.LEFT, String.format(Locale.US, "%.6f", Math.max(scaleToX(lineInfo.bounds.right - lineInfo.bounds.left), 0.0f)));
		node.setAttribute(ELEMENT.TOP, String.format(Locale.US, "%.6f", Math.max(scaleToY(0), 0.0f)));
		node.setAttribute(ELEMENT.WIDTH, String.format(Locale.US, "%.6f", scaleToX(0)));		
		node.setAttribute(ELEMENT.HEIGHT, String.format(Locale.US, "%.6f", scaleToY(lineInfo.bounds.height())));
		node.setAttribute(ELEMENT.WIDTHSCALE, "1.000000");
		node.setAttribute(ELEMENT.SPACING, "0.000000");
		node.setAttribute(ELEMENT.LINEINDEX, String.valueOf(lineIndex));
		node.setAttribute(ELEMENT.FACEINDEX, "0");
		node.setAttribute(ELEMENT.BORDERINDEX, "0");
		node.setAttribute(ELEMENT.SHADOWINDEX, "0");
		
		return node;
	}

	/**
	 * Writes a line feed pseudo-character at the start of a paragraph that follows another one
	 * @param charCount Number characters that precede this one in the title
	 * @param lineIndex Index of the line that starts here
	 * @param lineInfo Structure describing the line that starts here
	 * @return XML character node
	 */
	public final Node createLineFeed(int charCount, int lineIndex, TextMeasurer.LineInfo lineInfo)
	{
		// The LF takes the first slot of each line after the first, and records the index of the
		// line it opens.
		Element node = document.createElement(ELEMENT.METACHARACTER);
		node.setAttribute(ELEMENT.INDEX, String.valueOf(charCount));
		node.setAttribute(ELEMENT.VALUE, String.valueOf(10));
		// Value 10 is the line feed code point. The LF is placed at the line's left edge with zero
		// width.
		node.setAttribute(ELEMENT.LEFT, String.format(Locale.US, "%.6f", Math.max(scaleToX(0.0f), 0.0f)));
		node.setAttribute(ELEMENT.TOP, String.format(Locale.US, "%.6f", Math.max(scaleToY(0), 0.0f)));
		node.setAttribute(ELEMENT.WIDTH, String.format(Locale.US, "%.6f", scaleToX(0)));		
		node.setAttribute(ELEMENT.HEIGHT, String.format(Locale.US, "%.6f", scaleToY(lineInfo.bounds.height())));
		node.setAttribute(ELEMENT.WIDTHSCALE, "1.000000");
		node.setAttribute(ELEMENT.SPACING, "0.000000");
		node.setAttribute(ELEMENT.LINEINDEX, String.valueOf(lineIndex));
		node.setAttribute(ELEMENT.FACEINDEX, "0");
		node.setAttribute(ELEMENT.BORDERINDEX, "0");
		node.setAttribute(ELEMENT.SHADOWINDEX, "0");
		
		return node;
	}
	
	/**
	 * Writes the character list for this metalayer
	 * including any line-end pseudo-characters.
	 */
	public final Node createCharList()
	{
		// Walks every line in order and assigns consecutive slot indices, with an LF before each
		// line after the first and a CR after each line before the last. The counter is shared
		// across all lines, so indices are global to the title, not per line.
		Element charList = document.createElement(ELEMENT.CHARLIST);
		
		TextMeasurer.TextLayoutResult layout = media.getGlyphLayout();
		int numCharsWeStartLine = 0;
		int lineCount = layout.lines.size();
		for (int lineIndex = 0; lineIndex < lineCount; ++lineIndex)
		{
			TextMeasurer.LineInfo line = layout.lines.get(lineIndex);
			if (lineIndex > 0) // If there was a previous line, write the LF that starts this one
			{
				charList.appendChild(createLineFeed(numCharsWeStartLine, lineIndex, line));
				numCharsWeStartLine += 1; // Leave room for the LF field that just got written
			}
			
			// A null CharInfo writes no node but still takes a slot below, so later indices keep
			// matching the ranges from createLineList.
			int numCharsOnLine = line.chars.size();
			for (int charIndex = 0; charIndex < numCharsOnLine; ++charIndex)
			{
				TextMeasurer.CharInfo charInfo = line.chars.get(charIndex);
				if (charInfo != null)
					charList.appendChild(createCharacter(numCharsWeStartLine, lineIndex, line, charInfo));
				numCharsWeStartLine += 1; // Leave room for the character field that just got written
			}
			// Every line but the last ends with a CR
			if (lineIndex < lineCount -1)
			{
				charList.appendChild(createCarriageReturn(numCharsWeStartLine, lineIndex, line));
				numCharsWeStartLine += 1; // Leave room for the CR field that just got written				
			}
		}
		
		return charList;
	}
	
	/**
	 * Writes the face list for this title
	 */
	public final Node createFaceList()
	{
		// Writes at most one face entry; with no face colour the list stays empty, while every
		// character still refers to face index 0.
		Element face = document.createElement(ELEMENT.FACELIST);
		MediaTitle.ColorStyle faceStyle = media.getFaceColor();
		if (faceStyle != null)
			face.appendChild(createMetaFace(faceStyle, media.getOpacity()));
		return face;
	}
	
	/**
	 * Writes the font list for this title
	 */
	public final Node createFontList()
	{
		// Without an active typeface the font list is returned empty and no font metrics are
		// computed.
		Element font = document.createElement(ELEMENT.FONTLIST);
		Typeface typeface = media.getActiveTypeface();
		// Returning early also skips building the Paint and the face-name encoding in
		// createMetaFont.
		if (typeface == null) return font;
		
		font.appendChild(createMetaFont(
				media.getFontName(), typeface, media.getFontSize(), media.getBorderSize(), media.getFontStyle()));
		return font;
	}
	
	/**
	 * Swaps the red and blue channels of a color and drops its alpha
	 */
	public final String swapColorChannels(int value)
	{
		// Moves red to the low byte and blue to the high byte, keeps green, drops alpha, and
		// writes the result in decimal. Example: 0xFF102030 (R 0x10, G 0x20, B 0x30) becomes
		// 0x302010, written as "3153936".
		return String.format(Locale.US, "%d",
				((value & 0x00FF0000) >> 16) |
				((value & 0x000000FF) << 16) |
				((value & 0x0000FF00)));
	}
		
	/**
	 * Creates a character node from the data supplied
	 * @param charCount
	 * @param lineIndex
	 * @param lineInfo
	 * @param charInfo
	 */
	public final Node createCharacter(int charCount, int lineIndex,
			TextMeasurer.LineInfo lineInfo, TextMeasurer.CharInfo charInfo)
	{
        // The slot index is passed in by createCharList, which has already counted any LF and
        // earlier characters on this line.
        Element character = document.createElement(ELEMENT.METACHARACTER);
        character.setAttribute(ELEMENT.INDEX, String.valueOf(charCount));
		// Set the value based on whether or not this is a surrogate pair
		if (charInfo.chars[0] >= 0xD800 && charInfo.chars[0] <= 0xDBFF)
			character.setAttribute(ELEMENT.VALUE,
					String.valueOf(0x10000 + (((charInfo.chars[0] - 0xD800) << 10) + (charInfo.chars[1] - 0xDC00))));
		else
			character.setAttribute(ELEMENT.VALUE, String.valueOf((int)charInfo.chars[0]));
		// A high surrogate in chars[0] is combined with the low surrogate in chars[1] to get the
		// full code point. Example: 0xD83D, 0xDE00 gives 0x10000 + (0x3D << 10) + 0x200 = 0x1F600.
		// Any other first char is written as its own value.
		character.setAttribute(ELEMENT.LEFT, String.format(Locale.US, "%.6f", Math.max(scaleToX(charInfo.bounds.left - lineInfo.bounds.left), 0.0f)));
		character.setAttribute(ELEMENT.TOP, String.format(Locale.US, "%.6f", Math.max(scaleToY(charInfo.bounds.top - lineInfo.bounds.top), 0.0f)));
		character.setAttribute(ELEMENT.WIDTH, String.format(Locale.US, "%.6f", scaleToX(charInfo.bounds.width())));		
		character.setAttribute(ELEMENT.HEIGHT, String.format(Locale.US, "%.6f", scaleToY(charInfo.bounds.height())));
		// Positions are relative to the line's top-left corner and clamped at zero. Regular
		// characters get a width scale of 0.75, while the CR and LF pseudo-characters use 1.0.
		character.setAttribute(ELEMENT.WIDTHSCALE, "0.750000");
		character.setAttribute(ELEMENT.SPACING, "0.000000");
		character.setAttribute(ELEMENT.LINEINDEX, String.valueOf(lineIndex));
		character.setAttribute(ELEMENT.FACEINDEX, "0");
		character.setAttribute(ELEMENT.BORDERINDEX, "0");
		character.setAttribute(ELEMENT.SHADOWINDEX, "0");		
		return character;
	}
	
	/**
	 * Reverses the byte order, then writes eight uppercase hex digits, padding leading spaces with
	 * zeros. Example: 400 is 0x00000190, reversed to 0x90010000, giving "90010000". Example: 1
	 * becomes 0x01000000, whose seven digits "1000000" are padded to "01000000".
	 */
	public static String toHexReversed(int value)
	{
		return String.format(Locale.US, "%8s", Integer.toHexString(Integer.reverseBytes(value))).toUpperCase().replace(" ", "0");
	}
	
	/**
	 * The argument is first narrowed to a byte. Example: 200 becomes −56, and toHexString gives
	 * "ffffffc8", which is uppercased and cut to its last two digits, "C8". Example: 5 gives "5",
	 * padded to "05".
	 */
	public static String toHexByte(int value)
	{
		String hexStr = String.format(Locale.US, "%2s", Integer.toHexString((byte) value)).toUpperCase().replace(" ", "0");
		// Negative bytes are sign-extended by toHexString; keep only the low byte
		if (hexStr.length() > 2)
			hexStr = hexStr.substring(hexStr.length() - 2);
		return hexStr;
	}

	/**
	 * Alpha is 255 times opacity, rounded. Example: opacity 0.5 gives round(127.5) = 128. Both
	 * gradient colours go through swapColorChannels.
	 */
	public final Node createMetaFace(MediaTitle.ColorStyle style, float opacity)
	{
		Element node = document.createElement(ELEMENT.METAFACE);
		node.setAttribute(ELEMENT.INDEX, "0");
		node.setAttribute(ELEMENT.ENABLE, "true");
		node.setAttribute(ELEMENT.COLOR1, swapColorChannels(style.color1));
		node.setAttribute(ELEMENT.COLOR2, swapColorChannels(style.color2));
		node.setAttribute(ELEMENT.GRADTYPE, String.valueOf(style.gradType));
		node.setAttribute(ELEMENT.ALPHA, String.valueOf(Math.round(255.0f * opacity)));
		node.setAttribute(ELEMENT.BLURRADIUS, "0");
		return node;
	}

	/**
	 * A null style leaves both colours and the gradient type at 0, writes Enable as false, and
	 * still emits the node with the given size and alpha.
	 */
	public final Node createMetaBorder(MediaTitle.ColorStyle style, int width, float opacity)
	{
		int color1 = 0;
		int color2 = 0;
		int gradType = 0;
		if (style != null)
		{
			color1 = style.color1;
			color2 = style.color2;
			gradType = style.gradType;
		}
		
		Element node = document.createElement(ELEMENT.METABORDER);
		node.setAttribute(ELEMENT.INDEX, "0");
		// Enable depends only on whether a style was given, not on the border width.
		node.setAttribute(ELEMENT.ENABLE, style != null ? "true" : "false");
		node.setAttribute(ELEMENT.SIZE, String.valueOf(width));
		node.setAttribute(ELEMENT.COLOR1, swapColorChannels(color1));
		node.setAttribute(ELEMENT.COLOR2, swapColorChannels(color2));
		node.setAttribute(ELEMENT.GRADTYPE, String.valueOf(gradType));
		node.setAttribute(ELEMENT.ALPHA, String.valueOf(Math.round(255.0f * opacity)));
		node.setAttribute(ELEMENT.BLURRADIUS, "0");
		return node;
	}

	/**
	 * Like createMetaBorder, a null shadow yields a disabled entry with zero colours, blur and
	 * offsets, rather than no entry.
	 */
	public final Node createMetaShadow(MediaTitle.ShadowAttrs shadow, float opacity)
	{
		int color1 = 0;
		int color2 = 0;
		int gradType = 0;
		int blurRadius = 0;
		float offsetX = 0.0f;
		float offsetY = 0.0f;
		// The shadow's single color fills both gradient slots (gradient type 0), and one offset is
		// used for both axes.
		if (shadow != null)
		{
			color1 = shadow.color;
			color2 = shadow.color;
			blurRadius = shadow.blurRadius;
			// A single distance is used for both axes, so the shadow always falls diagonally, with
			// equal X and Y offsets.
			offsetX = offsetY = shadow.distance;
		}
		
		// The offsets are written as given and are not passed through scaleToX or scaleToY like
		// other sizes.
		final Element node = document.createElement(ELEMENT.METASHADOW);
		node.setAttribute(ELEMENT.INDEX, "0");
		node.setAttribute(ELEMENT.ENABLE, shadow != null ? "true" : "false");
		node.setAttribute(ELEMENT.ENABLEFACE, "true");
		node.setAttribute(ELEMENT.ENABLEBORDER, "true");
		node.setAttribute(ELEMENT.COLOR1, swapColorChannels(color1));
		node.setAttribute(ELEMENT.COLOR2, swapColorChannels(color2));
		node.setAttribute(ELEMENT.GRADTYPE, String.valueOf(gradType));
		node.setAttribute(ELEMENT.ALPHA, String.valueOf(Math.round(255.0f * opacity)));
		node.setAttribute(ELEMENT.BLURRADIUS, String.valueOf(blurRadius));
		node.setAttribute(ELEMENT.OFFSETX, String.format(Locale.US, "%.6f", offsetX));
		node.setAttribute(ELEMENT.OFFSETY, String.format(Locale.US, "%.6f", offsetY));
		node.setAttribute(ELEMENT.HEIGHT, "true");
		return node;
	}
	
	/**
	 * Measures the font with a Paint built from the typeface, size, border and style flags. It
	 * then packs a fixed-layout font record as hex: five little-endian 32-bit fields, eight byte
	 * fields and a UTF-16LE face name. Finally it writes the size ratio and the scaled metrics.
	 */
	public final Node createMetaFont(String fontName, Typeface typeface, int xHeight, int borderSize, int fontStyle)
	{
		final int styleFlags = toFontStyleFlags(fontStyle);
		final Paint paint = TextMeasurer.createPaint(typeface, xHeight, borderSize, styleFlags);
		final Paint.FontMetrics fm = paint.getFontMetrics();
		// Paint font metrics report ascent as a negative distance above the baseline, so negating
		// it gives a positive height.
		final float ascent = -fm.ascent;
		final float descent = fm.descent;
		final float leading = fm.leading;
		// cellHeight is the rounded line box height, bottom minus top, made negative. Example: a
		// span of 56.3 gives −56.
		final int cellHeight = -Math.round(fm.bottom - fm.top);
		
		final Element node = document.createElement(ELEMENT.METAFONT);
		node.setAttribute(ELEMENT.INDEX, "0");
		final StringBuffer logFont = new StringBuffer()
			.append(toHexReversed(Math.round(scaleToY(cellHeight))))                          // lfHeight:32
			.append(toHexReversed(0))                                                         // lfWidth:32
			.append(toHexReversed(0))                                                         // lfEscapement:32
			.append(toHexReversed(0))                                                         // lfOrientation:32
			.append(toHexReversed((fontStyle & Typeface.BOLD) == Typeface.BOLD ? 700 : 400))  // lfWeight:32
			.append(toHexByte((fontStyle & Typeface.ITALIC) == Typeface.ITALIC ? 1 : 0))      // lfItalic:8
			.append(toHexByte(0))                                                             // lfUnderline:8
			.append(toHexByte(0))                                                             // lfStrikeOut:8
			.append(toHexByte(0))                                                             // lfCharSet:8
			.append(toHexByte(0))                                                             // lfOutPrecision:8
			.append(toHexByte(0))                                                             // lfClipPrecision:8
			.append(toHexByte(0))                                                             // lfQuality:8
			.append(toHexByte(0))                                                             // lfPitchAndFamily:8
		;
		// The style is stripped so that a bold or italic variant of a generic family can still
		// match the plain family constants below.
		final Typeface dummyFace = Typeface.create(typeface, Typeface.NORMAL);
		// Generic family names, given either as the constant name or in the lowercase CSS form,
		// and the matching generic typefaces map to fixed face names. Any other non-empty name is
		// kept as given.
		String faceName = "Arial";
		if (fontName == null || fontName.length() <= 0)
		{
			if (Typeface.SANS_SERIF.equals(dummyFace))       faceName = "Arial";
			else if (Typeface.SERIF.equals(dummyFace))       faceName = "Times New Roman";
			else if (Typeface.MONOSPACE.equals(dummyFace))   faceName = "Courier New";
			else                                             faceName = "Arial";
		}
		else if ("SANS_SERIF".equals(fontName) || "sans-serif".equals(fontName))   faceName = "Arial"; 
		else if ("SERIF".equals(fontName)      || "serif".equals(fontName))       faceName = "Times New Roman"; 
		else if ("MONOSPACE".equals(fontName)  || "monospace".equals(fontName))   faceName = "Courier New"; 
		else if (Typeface.SANS_SERIF.equals(dummyFace))          faceName = "Arial";
		else if (Typeface.SERIF.equals(dummyFace))              faceName =  "Times New Roman";
		else if (Typeface.MONOSPACE.equals(dummyFace))           faceName = "Courier New";
		else if (Typeface.DEFAULT.equals(dummyFace))             faceName = "Arial";
		else
		{
			// Leave name unchanged
			faceName = fontName;
		}
		// Fallback used if the face name cannot be encoded
		String faceNameUtf16hex = "00F8FFFF0000000000000000000000009001000000000000000000005300650067006F006500200055004900000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
		try
		{
			final StringBuffer buffer = new StringBuffer();
			// Each UTF-16LE code unit is written as two hex bytes, low byte first. Example: a
			// five-character name is 10 bytes, or 20 hex digits.
			final byte[] utf16data = faceName.getBytes("UTF-16LE");
			// Bytes are read in pairs; UTF-16 output always has an even length, so i + 1 stays
			// within the array.
			for (int i = 0; i < utf16data.length; i += 2)
			{
				buffer.append(toHexByte(utf16data[i]));
				buffer.append(toHexByte(utf16data[i + 1]));
			}
			// Pad the face name with zeros up to 64 bytes
			for (int i = utf16data.length - 0; i < 64; i += 2)
			{
				buffer.append(toHexByte(0));
				buffer.append(toHexByte(0));
			}
			faceNameUtf16hex = buffer.toString();
		}
		catch (UnsupportedEncodingException e) {} // (Shouldn't ever happen)
		// The record has 5 × 8 + 8 × 2 = 56 hex digits of fixed fields, followed by the face name.
		// Example: a five-character name is padded from 10 to 64 bytes, adding 128 hex digits; a
		// name of 64 bytes or more gets no padding.
		logFont.append(faceNameUtf16hex);
		node.setAttribute(ELEMENT.LOGFONT, logFont.toString());
		// The requested size divided by the cell height. Example: size 48 and cellHeight −56 give
		// 48 / 56 = 0.857143.
		node.setAttribute(ELEMENT.SIZERATIO, String.format(Locale.US, "%.6f", (float)xHeight / (-cellHeight)));
		// Metrics are converted from pixels to points, then scaled against the vertical reference
		// like other heights.
		node.setAttribute(ELEMENT.ASCENT, String.format(Locale.US, "%.6f", scaleToY(pixelsToPoints(ascent))));
		node.setAttribute(ELEMENT.DESCENT, String.format(Locale.US, "%.6f", scaleToY(pixelsToPoints(descent))));
		node.setAttribute(ELEMENT.INTLEAD, "0.000000");
		node.setAttribute(ELEMENT.EXTLEAD, String.format(Locale.US, "%.6f", scaleToY(pixelsToPoints(leading))));
		node.setAttribute(ELEMENT.STRIKEOUTPOS, "0.000000");
		node.setAttribute(ELEMENT.STRIKEOUTSIZE, "0.000000");
		node.setAttribute(ELEMENT.UNDERLINEPOS, "0.000000");
		node.setAttribute(ELEMENT.UNDERLINESIZE, "0.000000");
		return node;
	}

	///////////////////////////////////////////////////////////////////////////
	// Helper methods

	/**
	 * Converts a Typeface style into paint style flags
	 * @param style Typeface style bits (BOLD, ITALIC)
	 * @return Flags with bit 0 set for bold and bit 1 set for italic
	 */
	public static int toFontStyleFlags(int style)
	{
		// The result holds bit 0 for bold and bit 1 for italic. Example: BOLD gives 1, ITALIC
		// gives 2, and BOLD_ITALIC gives 3.
		int flags = 0;
		if ((style & Typeface.BOLD) == Typeface.BOLD)
			flags |= (1 << 0);
		if ((style & Typeface.ITALIC) == Typeface.ITALIC)
			flags |= (1 << 1);
		if ((style & Typeface.BOLD_ITALIC) == Typeface.BOLD_ITALIC)
			flags |= (1 << 0) | (1 << 1);
		return flags;
	}

	/**
	 * Converts at 96 pixels per inch and 72 points per inch. Example: 96 pixels give 72 points,
	 * and 32 pixels give 24.
	 */
	public final float pixelsToPoints(float pixelMeasurement)
	{
		return 72.0f * pixelMeasurement / 96.0f;
	}
};
