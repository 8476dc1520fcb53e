/**
 * Holds one diary entry's fields as public values with no behaviour of its own.
 */
public final class Entry
{
    public String date;
    public String text;
    public int tableNum;
    public int recordId;
    public int iconIndex;
}
