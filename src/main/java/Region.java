/**
 * Mutable holder of four public int fields with no behaviour of its own.
 */
public final  class Region {
	public int tableNum;
	public int numOfEntry;
	public int recordId;
	public int  sequenceNo;
}
