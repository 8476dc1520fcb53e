/*
 * Lets the user pick one of several diary entries to edit. With no entries it only flashes an
 * alert, with exactly one it opens EntryEditForm at once, and with more it shows an implicit List
 * of shortened entry texts whose selection opens that entry in EntryEditForm. Only the list case
 * registers this object in MobileDiary.FormsVec. Back, Exit and onComplete all hand navigation to
 * MobileDiary.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class EntryEditList implements CommandListener,Callback {
    private Display display;
    private Command exitCommand,backCommand,modifyCommand,deleteCommand;
    private List entryList;
    private   Entry entries[];
    private int entryType;
    private String[] entryTitles;

      public EntryEditList(final Display display, final Entry entries[] , final int entryType){
            exitCommand=new Command(Strings.translate("Exit"),Command.EXIT,1);
            backCommand=new Command(Strings.translate("Back"),Command.BACK,1);
            deleteCommand=new Command(Strings.translate("Delete"),Command.ITEM,1);
            modifyCommand=new Command(Strings.translate("Modify"),Command.ITEM,1);
            this.display=display;
           this.entries=entries;
           if(this.entries==null || this.entries.length==0){
                // A three-second alert; with no next screen given, the display goes back to
                // whatever was current before it.
                Alert alert =new Alert("No Entries!");
                alert.setString("No entry to edit!");
                alert.setTimeout(3000);
                this.display.setCurrent(alert);
           }else if(this.entries.length==1) {
              // A single entry is opened for editing directly
              new EntryEditForm(this.display,entries[0],entryType);
           }else{
              // Titles keep the same order as entries, so a list index picked in commandAction is
              // also the entry index.
              entryTitles  =new String[entries.length];
                for(int i=0;i<entries.length;i++){
                    // Texts longer than 20 characters are cut: a 25-character text becomes its
                    // first 19 characters plus "...", while a 20-character text is kept whole.
                    if(entries[i].text.length()>20){
                    entryTitles[i]=new String(entries[i].text.substring(0, 19)+"...");
                    }else{
                         entryTitles[i]=new String(entries[i].text);
                    }
                }
                this.entryType=entryType;
                  entryList=new List("Edit", List.IMPLICIT,entryTitles,null);
                  entryList.addCommand(exitCommand);
                  entryList.addCommand(backCommand);
                  entryList.setCommandListener(this);
                  this.display.setCurrent(entryList);
                  MobileDiary.FormsVec.addElement(this);

           }
      }

    public final void onComplete() {
         MobileDiary.returnToPrevForm();
    }

      public final void commandAction(Command cmd,Displayable d){
            if(cmd==exitCommand){
                MobileDiary.quit();
            }else if(cmd==List.SELECT_COMMAND){
                // Uses the entryType saved in the constructor, which is only set on the
                // multi-entry path that builds this list.
                new EntryEditForm(display,  entries[entryList.getSelectedIndex()],entryType);
            }else if(cmd==backCommand){
                MobileDiary.returnToPrevForm();
            }
      }
}
