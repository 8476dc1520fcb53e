/*
 * Presents an array of entries in one of three ways. An empty or null array raises a three-second
 * alert. A single entry opens EntryViewer directly. Several entries are shown as an implicit List
 * of shortened labels. Only the list case registers on MobileDiary.FormsVec and installs commands,
 * so only that case can be returned to through returnToPrevForm.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//Screen use to list the selected entries.
//If there is only one entry to display, the screen is skipped
//and directly show the EntryViewer screen
public final class EntryListScreen implements CommandListener,Callback {
    private Display display;
    
    private Command exitCommand = new Command(Strings.translate("Exit"), Command.EXIT, 1);
    private Command backCommand = new Command(Strings.translate("Back"), Command.BACK, 1);
    private Command deleteCommand = new Command(Strings.translate("Delete"), Command.ITEM, 1);
    private Command modifyCommand = new Command(Strings.translate("Modify"), Command.ITEM, 1);

    private List entryList;
    private Entry[] entries;
    private String[] entryLabels;
    
    public EntryListScreen(Display d, Entry[] en, int startIndex){
        display = d;
        entries = en;
        if ((entries == null) || (entries.length==0)) {
            Alert alert =new Alert("No Entries!");
            alert.setString("No entry to select!");
            alert.setTimeout(3000);
            display.setCurrent(alert);
        }
        else if (entries.length == 1){
            //directly display the single entry
            new EntryViewer(display, entries[0].text);
        } 
        else{
            entryLabels = new String[entries.length];
            for (int k = 0; k < entries.length; k++){
                // Text longer than 20 characters keeps its first 19 characters plus "..."; for
                // example, 25 characters become a 22-character label, while text of exactly 20
                // characters is kept whole.
                if (entries[k].text.length() > 20) {
                    entryLabels[k] = new String(entries[k].text.substring(0,19) + "...");
                }
                else{
                    entryLabels[k] = new String(entries[k].text);//don't use same reference to the entry text
                }
            }
            // The labels array is built in the same order as entries, so a list index maps
            // directly onto the entry at that index.
            entryList = new List("Send Text Message", List.IMPLICIT, entryLabels, null);
            entryList.addCommand(exitCommand);
            entryList.addCommand(backCommand);
            entryList.setCommandListener(this);
            display.setCurrent(entryList);
            MobileDiary.FormsVec.addElement(this);
        }
    }
    
    /**
     * When called back, this screen does not redisplay itself; it steps back to the previous
     * screen.
     */
    public void onComplete(){
        MobileDiary.returnToPrevForm();
    }
   
    public void commandAction(Command command, Displayable screen){
        if (command == exitCommand) {
            MobileDiary.quit();
        }
        else if (command == List.SELECT_COMMAND){    	
            // The viewer receives the full entry text, not the truncated label.
            new EntryViewer(display, entries[entryList.getSelectedIndex()].text);
        }
        else if (command == backCommand){
            MobileDiary.returnToPrevForm();
        }
    }
}
