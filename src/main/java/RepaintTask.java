/*
 * Timer task that acts on whichever object its constructor received.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

public final class RepaintTask extends TimerTask {

	public int action;
	public Canvas canvas;
	public ScrollView target;

	/**
	 * The constructor used has to match the action: only this one sets canvas, which action 1
	 * needs, and action 2 needs the ScrollView constructor.
	 */
	public RepaintTask(int action, Canvas canvas) {
		this.action = action;
		this.canvas = canvas;
	}

	public RepaintTask(int action, ScrollView target) {
		this.action = action;
		this.target = target;
	}

	// Action 1 repaints the canvas, action 2 scrolls the target
	public final void run() {
		if (action == 1)
			canvas.repaint();
		else {
			if (action == 2)
				target.autoScroll();
		}
	}
}
