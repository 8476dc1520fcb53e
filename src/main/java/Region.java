public final  class Region {
	public int left;
	public int top;
	public int right;
	public int  bottom;
}
