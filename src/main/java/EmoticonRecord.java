/*
 * Pairs an icon image with the numeric icon number stored for it.
 */
import javax.microedition.lcdui.Image;

public final class EmoticonRecord
{
    public int iconNumber;
    public Image icon;
}
