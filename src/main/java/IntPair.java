/**
 * Holds two public mutable ints, set together by the constructor.
 */
public final class IntPair {
    public int first;
    public int second;
    
    public IntPair(int f, int s) {
        first = f;
        second = s;
    }
}
