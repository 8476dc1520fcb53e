/*
 * Shows a scrollable screen of emoticons and hands the code text of the one picked to an
 * EntryTarget. The constructor loads renderer resources and the banner, builds the layout through
 * populateIcons, registers itself in MobileDiary.FormsVec and makes itself current; onComplete
 * rebuilds the layout and shows it again. UP and DOWN set scrollState, which paint passes to
 * RichTextRenderer.paintScreen. FIRE or the Insert command sends the selected emoticon's code text
 * to the listener and returns to the previous form.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EmoticonPicker extends Canvas implements CommandListener, Callback {

	private Display display;
	
	private Image banner;

	// Navigation
	private Command exitCommand = new Command(Strings.translate("Exit"),
			Command.EXIT, 1);
	private Command backCommand = new Command(Strings.translate("Back"),
			Command.BACK, 1);
	private Command insertCommand = new Command("Insert", Command.ITEM,
			1);

	public PageLayout iconPanel = null;
	/**
	 * Keeps the last value set by keyPressed or populateIcons, and paint reads it on each repaint.
	 */
	private int scrollState;

	public EntryTarget listener = null;

	public EmoticonPicker(Display display, EntryTarget listener) {
		this.display = display;
		this.setCommandListener(this);
		this.addCommand(exitCommand);
		this.addCommand(insertCommand);
		this.addCommand(backCommand);
		this.listener = listener;

		RichTextRenderer.loadResources();
		
		try {
			// If the image can't be loaded the error is only printed and banner stays null, so
			// construction goes on.
			this.banner = Image.createImage("/banner.png");
		} catch (Exception e) {
			System.out.println("Loading banner image error!!!");
		}
	
		populateIcons();
		MobileDiary.FormsVec.addElement(this);
		this.display.setCurrent(this);
	}

	public void onComplete() {
		populateIcons();
		display.setCurrent(this);
	}

	public void paint(Graphics graphics) {
		if (iconPanel != null)
			RichTextRenderer.paintScreen(iconPanel, graphics, scrollState,
					false, false, 0, 0, 1);
	}

	public void commandAction(Command command, Displayable d) {
		if (command == backCommand)
			MobileDiary.returnToPrevForm();
		else if (command == exitCommand)
			MobileDiary.quit();
		else if (command == insertCommand)
			insertSelected();
	}

	public void keyPressed(int keyCode) {

		int action = getGameAction(keyCode);

		System.out.println("keyPressed() is called " + getKeyName(keyCode));

		// Row value 1 scrolls up, 2 scrolls down
		if (action == Canvas.UP) {
			System.out.println("Key UP pressed");
			scrollState = 1;
			repaint();
		} else if (action == Canvas.DOWN) {
			System.out.println("Key DOWN pressed");
			scrollState = 2;
			repaint();
			// Pick the selected emoticon
		} else if (action == Canvas.FIRE) {
			insertSelected();
		}
	}

	private void insertSelected() {
		String linkId;
		System.out.println("Key FIRE pressed");
		// The link id is the emoticon number that populateIcons gave the link; with nothing
		// selected the method does nothing and the picker stays open.
		if ((linkId = RichTextRenderer.getSelectedLink(iconPanel)) != null) {

			int emoticonRowIndex = Integer.parseInt(linkId);

			// Example: a link id of "3" selects row 3 of emoticonTable, and its codeColumn entry
			// is the text sent to the listener.
			String emoticonOutputStr = RichTextRenderer.emoticonTable[emoticonRowIndex][RichTextRenderer.codeColumn];

			if (listener != null)
				listener.onPayload(new String(emoticonOutputStr));
			MobileDiary.returnToPrevForm();
		}

	}

	/*************************************************************************
	 * Populate icons on the icon panel
	 ************************************************************************/
	private void populateIcons() {
		// Resets the scroll direction before the new layout is painted.
		scrollState = 0;
		// Create new layout
		iconPanel = new PageLayout();
		RichTextRenderer.initLayout(iconPanel, this);
				
		// Add the banner to the screen
		RichTextRenderer.appendImage (banner, iconPanel, 0);

		Enumeration keys;
		EmoticonRecord icon;
		String description;

		String emoticonOutputStr;

		keys = RichTextRenderer.emoticonImages.keys();

		// Hashtable key order is unspecified, so the on-screen order of emoticons isn't set by the
		// table. Each emoticon adds four items in turn: a link whose id is its number, its image,
		// its code text and an empty text item.
		while (keys.hasMoreElements()) {
			description = (String) keys.nextElement();
			icon = (EmoticonRecord) RichTextRenderer.emoticonImages
					.get(description);
			System.out.println("Insert icon:" + description);			

			// Link carrying the emoticon number
			RichTextRenderer.appendLinkText("[INSERT " + description + "]",
					Integer.toString(icon.iconNumber), iconPanel);

			// Img
			RichTextRenderer.appendImage(icon.icon, iconPanel, 1);

			emoticonOutputStr = RichTextRenderer.emoticonTable[icon.iconNumber][RichTextRenderer.codeColumn];
			RichTextRenderer.appendText(emoticonOutputStr, iconPanel, 0);
			RichTextRenderer.appendText("", iconPanel, 1);
		}
	}


}
