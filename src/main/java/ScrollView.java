/**
 * A view that RepaintTask scrolls on its own (action 2).
 */
public interface ScrollView {
	public void autoScroll();
}
