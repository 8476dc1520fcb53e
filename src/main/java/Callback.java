/**
 * Declares onComplete, a no-argument method for signalling that work has finished.
 */
public interface Callback {
    public void onComplete();
}
