public final class Entry
{
    public String date;
    public String text;
    public int state;
    public int startIndex;
    public int endIndex;
}
