import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class PageLayout {
    public Vector items;
    public Font  font;
    public int   marginLeft;
    public int   marginTop;
    public int   pageWidth;
    public int   pageHeight;
    public int   leftOffset;
    public int   maxWidth;
    public int   lineHeight;
    public Vector lines;
    public Vector links;
    public Hashtable anchors;
    public int   pageIndex;
    public int   scrollOffset;
    public int columnWidth;

}
