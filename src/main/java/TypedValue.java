/*
 * Tags a value as kind 0 for a copied String, or kind 1 for an Image.
 */
import javax.microedition.lcdui.Image;

public final class TypedValue {
    public int kind;
    public Object value;
    public TypedValue(String v) {
        kind = 0;
        value = new String(v);
    }
    public TypedValue(Image image) {
        kind = 1;
        value = image;
    }
}
