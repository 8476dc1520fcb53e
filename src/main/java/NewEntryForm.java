/*
 * Lets the user compose a new diary entry in a TextBox titled with its date, then saves it through
 * DiaryStorage.addDiaryEntry. Pickers and the date form report back through onPayload and
 * acceptDate, and Callback.onComplete makes the TextBox current again. Because both pickers share
 * onPayload, the mode field is set just before each picker opens so the returned string is routed
 * correctly. The form registers on MobileDiary.FormsVec only when the TextBox is actually shown;
 * when the table is full or the size is unsupported, only an alert is displayed.
 */
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class NewEntryForm implements CommandListener, Callback, EntryTarget, DateListener
{
    // 0: receiving a mood icon, 1: inserting an emoticon into the text
    private int mode = 0;

    private Display display;

    private String dateKey;
    private Date entryDate;

    /**
     * Key into RichTextRenderer.moodImages; it stays null until a mood is picked.
     */
    private String selectedMood;

    private TextBox textBox;

    private Command exitCommand = new Command(Strings.translate("Exit"), Command.EXIT, 1);
    private Command cancelCommand = new Command(Strings.translate("Cancel"), Command.CANCEL, 1);
    private Command saveCommand = new Command(Strings.translate("Save"), Command.OK, 1);
    private Command moodsCommand = new Command(Strings.translate("Moods"), Command.ITEM, 1);
    private Command emoticonCommand = new Command(Strings.translate("Insert Emoticon"), Command.ITEM, 1);
    private Command changeDateCommand = new Command(Strings.translate("Change Date"), Command.ITEM, 1);

    public NewEntryForm(Display d) 
    {
        display = d;
        selectedMood = null;
        
        //check if the table is full!
        if (DiaryStorage.isTableListFull(DiaryListCanvas.tableList))
        {
            System.out.println("diaryTable is full!!!");
            Alert alert = new Alert("No more space!!!");
            alert.setString("Archive to web to free up space.");
            alert.setTimeout(3000);
            display.setCurrent(alert);
        }
        else
        {
            //create a new entry in the current date
            System.out.println("diaryTable is not full.");
            entryDate = new Date();
            dateKey = TextFormat.formatDate(entryDate);
            // A stored "maximumEntry" value replaces the default of 150 characters; a value that
            // is not numeric makes parseInt throw.
            String retrData = MobileDiary.getUsrData("maximumEntry");
            int theEntrySize = 150;
            if (retrData != null)
            {
                theEntrySize = Integer.parseInt(retrData);
            }
            textBox = new TextBox(TextFormat.formatEntryDate(dateKey, 0, 1), "", theEntrySize, TextField.ANY);
            // A TextBox may grant a smaller capacity than requested, so the granted size is
            // compared with the request; for example, asking for 500 on a device that allows 256
            // shows the alert instead of the form.
            if(textBox.getMaxSize()<theEntrySize){
                System.out.println("Maximum Text Entry Size Not Supported!!!");
                Alert alert = new Alert("Max Entry Size Not Supported!!!");
                alert.setString("Please choose a smaller entry size!!!");
                alert.setTimeout(3000);
                display.setCurrent(alert);

            }
            else{
                textBox.addCommand(cancelCommand);
                textBox.addCommand(exitCommand);
                textBox.addCommand(saveCommand);
                textBox.addCommand(moodsCommand);
                textBox.addCommand(emoticonCommand);
                textBox.addCommand(changeDateCommand);
                textBox.setCommandListener(this);
                display.setCurrent(textBox);
                MobileDiary.FormsVec.addElement(this);
            }
        }
    }

    public void onComplete()
    {
        display.setCurrent(textBox);
    }

    /**
     * The key and the title are both recomputed from the new date, so the entry is saved under the
     * date shown in the title.
     */
    public void acceptDate(Date dd)
    {
        entryDate = dd;
        dateKey = TextFormat.formatDate(entryDate);
        textBox.setTitle(TextFormat.formatEntryDate(dateKey, 0, 1));
    }

    public void onPayload(String str)
    {
        if (mode == 0)
        {
            selectedMood = str;
            System.out.println("Recv:"+str);
        }
        else if (mode == 1)
        {
            String emoticonText = str;
            if (str != null)
            {
                System.out.println("Received emoticon str:" + emoticonText);
                System.out.println("Received caretPosition str:" + textBox.getCaretPosition());

                char chars[] = null;
                // Spaces are added only where the neighbouring characters are not already spaces.
                // For example, with "hi there" and the caret at 2, the character at the caret is a
                // space, so none is added after; the character before it is "i", so one is added
                // before. Inserting ":)" then gives "hi :) there".
                if (textBox.size() != 0)
                {
                    chars = new char[textBox.size()];
                    textBox.getChars(chars);
                    // Checking the caret against the size avoids reading past the end when the
                    // caret sits after the last character.
                    if (textBox.size() > textBox.getCaretPosition())
                    {
                        if (chars[textBox.getCaretPosition()] != ' ')
                        {
                            emoticonText = emoticonText + " ";
                        }
                    }
                    if (textBox.getCaretPosition() - 1 >= 0)
                    {
                        if (chars[textBox.getCaretPosition() - 1] != ' ')
                        {
                            emoticonText = " " + emoticonText;
                        }
                    }
                }
                // an emoticon that doesn't fit in the box is left out
                if (textBox.size() + emoticonText.length() <= textBox.getMaxSize())
                {
                    textBox.insert(emoticonText, textBox.getCaretPosition());
                }
            }
        }
    }

    public void commandAction(Command command, Displayable screen)
    {
        if (command == cancelCommand)
        {
            MobileDiary.returnToPrevForm();
        }
        else if (command == exitCommand)
        {
            MobileDiary.quit();
        }
        else if (command == changeDateCommand)
        {
            new DateTimeForm(display, entryDate, this);
        }
        else if (command == saveCommand)
        {
            // An empty entry is refused and the TextBox stays open behind the alert.
            if (textBox.getString().length() == 0)
            {
                Alert alert = new Alert("Empty Entry");
                alert.setString("Cannot save empty entry!");
                alert.setTimeout(3000);
                display.setCurrent(alert);
            }
            else
            {
                // The icon number stays 0 when no mood was chosen or when the mood key has no
                // record in moodImages.
                int iconNumber = 0;
                EmoticonRecord emoticonRecord = null;
                if (selectedMood != null)
                {
                    emoticonRecord = (EmoticonRecord)RichTextRenderer.moodImages.get(selectedMood);
                }
                if (emoticonRecord != null)
                {
                    iconNumber = emoticonRecord.iconNumber;
                }
                System.out.println("Insert icon num=" + iconNumber);
                // The entry is stored under dateKey, which reflects any date change made through
                // the date form.
                DiaryStorage.addDiaryEntry(DiaryListCanvas.tableList, "diaryTable", dateKey, textBox.getString(), iconNumber);
                MobileDiary.returnToPrevForm();
            }
        }
        else if (command == moodsCommand)
        {
            // Setting the mode before opening the picker routes its payload into selectedMood.
            mode = 0;
            new MoodIconPicker(display, this, 0);
        }
        else if (command == emoticonCommand)
        {
            // Setting the mode to 1 makes the returned string be inserted at the caret instead of
            // being taken as the mood.
            mode = 1;
            new EmoticonPicker(display, this);
        }
    }
}
