/*
 * Edits one diary Entry in a TextBox, then saves, deletes or discards it through the MobileDiary
 * form stack. Commands open MoodIconPicker, EmoticonPicker or DateTimeForm with this object as the
 * callback. The mode field records which picker is open, so onPayload can treat the returned
 * string as a mood name or as emoticon text. acceptDate updates entryDate and the box title. Save
 * builds a new Entry that keeps the original record id and table number and passes it to
 * DiaryStorage.modifyDiaryEntry.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EntryEditForm implements CommandListener, Callback, EntryTarget, DateListener {
	private Display display;
	private TextBox textBox;

	// Navigation
	private Command exitCommand = new Command(Strings.translate("Exit"),
			Command.EXIT, 1);
	private Command cancelCommand = new Command(Strings.translate("Cancel"),
			Command.CANCEL, 1);
	private Command saveCommand = new Command(Strings.translate("Save"),
			Command.OK, 1);
	private Command deleteCommand = new Command(Strings.translate("Delete"),
			Command.OK, 1);

	// Moods
	private Command moodsCommand = new Command(Strings.translate("Moods"),
			Command.OK, 1);

	// Emoticons
	private Command emoticonCommand = new Command(Strings.translate("Insert Emoticon"),
			Command.ITEM, 1);
	// Date
	private Command dateCommand = new Command(Strings.translate("Change Date"),
			Command.ITEM, 1);

	private String dateKey;
	private Entry entry;
	private Date entryDate;
	/**
	 * Stays null until a mood picker sends a payload, and saving then keeps the entry's original
	 * iconIndex.
	 */
	private String selectedMood;
	// Mode is set to 0 while selecting mood, and 1 while selecting emoticon
	private int mode = 0;

	public EntryEditForm(Display display, Entry entry, int selectedPageNo) {
		String noCharsStr = MobileDiary.getUsrData("maximumEntry");

		int noChars;
		// Maximum entry size, defaulting to 150 characters
		if (noCharsStr == null)
			noChars = 150;
		else
			noChars = Integer.parseInt(noCharsStr);

		// A TextBox can't be created with initial text longer than its maximum size, so an entry
		// already over the limit raises it to its length plus one; e.g. a limit of 150 and a
		// 160-character entry gives 161.
		if (entry.text.length() > noChars)
			noChars = entry.text.length() + 1;

		// Initialize the entry date variable
		entryDate = TextFormat.parseDate(entry.date);
		this.display = display;
		selectedMood = null;
		textBox = new TextBox(TextFormat.formatEntryDate(TextFormat
				.formatDate(entryDate), 0, 1), entry.text, noChars, TextField.ANY);
		this.entry = entry;
		textBox.addCommand(cancelCommand);
		textBox.addCommand(exitCommand);
		textBox.addCommand(saveCommand);
		textBox.addCommand(moodsCommand);
		textBox.addCommand(deleteCommand);
		textBox.addCommand(emoticonCommand);
		textBox.addCommand(dateCommand);
		textBox.setCommandListener(this);
		this.display.setCurrent(textBox);
		MobileDiary.FormsVec.addElement(this);
	}

	public void onComplete() {
		display.setCurrent(textBox);
	}

	public void acceptDate(Date aDate) {
		entryDate = aDate;
		dateKey = TextFormat.formatDate(entryDate);
		textBox.setTitle(TextFormat.formatEntryDate(dateKey, 0, 1));
	}

	/************************************************************************
	 * Handle user commands
	 ************************************************************************/
	public void commandAction(Command command, Displayable d) {

		if (command == cancelCommand)
			MobileDiary.returnToPrevForm();
		else if (command == exitCommand)
			MobileDiary.quit();
		else if (command == moodsCommand) {
			// Set before the picker opens because onPayload reads mode to decide what the returned
			// string is.
			mode = 0;
			new MoodIconPicker(display, this, entry.iconIndex);
		} else if (command == emoticonCommand) {
			mode = 1;
			new EmoticonPicker(display, this);
		} else if (command == deleteCommand) {
			DiaryStorage.deleteDiaryEntry(
					DiaryListCanvas.tableList, "diaryTable", entry);
			MobileDiary.returnToPrevForm();
		} else if (command == dateCommand)
			new DateTimeForm(display, entryDate, this);
		else if (command == saveCommand) {
			// An empty box isn't saved: the alert shows for 3000 ms and the box gets the entry's
			// stored text back.
			if (textBox.getString().length() == 0) {
				Alert alert = new Alert("Empty Entry");
				alert.setString("Cannot save empty entry!");
				alert.setTimeout(3000);
				textBox.setString(entry.text);
				display.setCurrent(alert);
			} else {
				Entry newEntry = new Entry();
				// entryDate holds either the date parsed from the original entry or the one last
				// given to acceptDate.
				newEntry.date = TextFormat.formatDate(entryDate);
				newEntry.recordId  = entry.recordId ;
				newEntry.text = textBox.getString();
				newEntry.tableNum = entry.tableNum;
				// default to original mood index picked up
				int moodIndex = entry.iconIndex;
				// Update selected mood if moods were chosen
				EmoticonRecord icon;
				// The mood name from onPayload is looked up in moodImages; a name with no match
				// keeps the original index.
				if (selectedMood != null) {
					// look up the mood and use the mood index
					icon = (EmoticonRecord) RichTextRenderer.moodImages
							.get(selectedMood);
					if (icon != null)
						moodIndex = icon.iconNumber;
				}

				newEntry.iconIndex = moodIndex;
				DiaryStorage.modifyDiaryEntry(
						"diaryTable", newEntry);
				MobileDiary.returnToPrevForm();
			}
		}
	}

	// Receives the mood name or the emoticon text picked from a popup
	public void onPayload(String payload) {
		if (mode == 0) {
			selectedMood = payload;
			System.out.println("Recv:" + payload);
		} else if (mode == 1) {
			String finalStr = payload;
			if (payload != null) {
				System.out.println("Received emoticon str:" + finalStr);
				System.out.println("Received caretPosition str:"
						+ textBox.getCaretPosition());

				// Spaces are added only where needed: one after the emoticon when the character at
				// the caret isn't a space, and one before when the character before the caret
				// isn't. Example: box text "hi" with the caret at 2 and payload ":)" has no
				// character at the caret and 'i' before it, so " :)" is inserted, giving "hi :)".
				char chr[] = null;
				// An empty box skips the padding, so the payload goes in as sent.
				if (textBox.size() != 0) {
					chr = new char[textBox.size()];

					textBox.getChars(chr);

					if (textBox.size() > textBox.getCaretPosition())
						if (chr[textBox.getCaretPosition()] != ' ') {
							finalStr = finalStr + ' ';
						}
					if ((textBox.getCaretPosition() - 1) >= 0)
						if (chr[textBox.getCaretPosition() - 1] != ' ') {
							finalStr = ' ' + finalStr;
						}
				}

				// an emoticon that doesn't fit in the box is left out
				if (textBox.size() + finalStr.length() <= textBox.getMaxSize())
					textBox.insert(finalStr, textBox.getCaretPosition());
			}
		}

	}

}
