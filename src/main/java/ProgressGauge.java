/*
 * Indefinite, non-interactive gauge that animates itself. The constructor starts a thread that
 * sets INCREMENTAL_UPDATING once a second until stop() is called.
 */
import javax.microedition.lcdui.Gauge;

public final class ProgressGauge 
    extends Gauge 
    implements Runnable 
{
	/**
	 * The flag is volatile because stop() writes it from the caller's thread while run() reads it
	 * on the animation thread.
	 */
	private volatile boolean stopRequested = false;
	
    public ProgressGauge(String s)
    {
    	super(s, false, Gauge.INDEFINITE, Gauge.INCREMENTAL_IDLE);
    	Thread t = new Thread(this);
    	t.start();
    }
    
    public void run()
    {
    	while (!stopRequested)
    	{
    		setValue(Gauge.INCREMENTAL_UPDATING);
    		try
    		{
    			// After stop() is called, the loop can run for up to one more second before it
    			// sees the flag.
    			Thread.sleep(1000L);
    		}
    		catch (InterruptedException e) {}
    	}
    }
    
    public void stop()
    {
    	stopRequested = true;
    }
}
