import java.util.Date;

/**
 * Interface that allows a selected date to be passed to a listener.
 */
public interface DateListener {

    // passes date selected to the listener
	public abstract void acceptDate(Date date);

}
