/*
 * Holds the mutable state of one laid-out page as public fields with no behaviour of its own;
 * PageCanvas creates it and hands it to RichTextRenderer to fill and paint.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class PageLayout {
    public Vector items;
    public Font  font;
    public int   height;
    public int   width;
    public int   lineWidth;
    public int   pageHeight;
    public int   bottomLine;
    public int   lastLineIndex;
    public int   lineHeight;
    public Vector lines;
    public Vector lineHeights;
    public Hashtable anchors;
    public int   showEmoticonIcons;
    public int   cursorLine;
    public int topLine;

}
