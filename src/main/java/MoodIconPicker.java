/*
 * Shows the names from RichTextRenderer.moodTable in a List, preselects the one for the given icon
 * row, and reports the user's choice to an EntryTarget through onPayload. The target is first told
 * "NONE", so backing out leaves that value. Select sends the chosen name and returns to the
 * previous screen. See Icons opens a PageCanvas preview, after which onComplete shows this list
 * again.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MoodIconPicker implements  CommandListener,Callback{
    private EntryTarget target;
    private Command exitCommand,backCommand,seeIconsCommand;
    private Display display;
    private List moodList;
    private String iconNames[];

    public MoodIconPicker( Display display, EntryTarget listener,int icon){
        exitCommand=new Command(Strings.translate("Exit"),Command.EXIT,1);
        backCommand=new Command(Strings.translate("Back"),Command.BACK,1);
        seeIconsCommand=new Command("See Icons",Command.ITEM,1);
        target=listener;
        this.display=display;
        // Sent before the list exists, so the target holds "NONE" unless a later selection
        // replaces it.
        target.onPayload("NONE");
        iconNames=new  String [RichTextRenderer.moodImages.size()];
        for(int i=0;i<RichTextRenderer.moodTable.length;i++){
          iconNames[i]=new String(RichTextRenderer.moodTable[i][RichTextRenderer.nameColumn]);
        }
        // icon must be a valid row of moodTable; the first list entry with the same name is then
        // highlighted, and if none matches the List keeps its own default selection.
        String selected=RichTextRenderer.moodTable[icon][RichTextRenderer.nameColumn];
        moodList=new List("Mood Icons",List.IMPLICIT,iconNames,null);
        for(int i=0;i<moodList.size();i++){
            if(moodList.getString(i).equals(selected)){
                moodList.setSelectedIndex(i, true);
                break;
            }
        }
        moodList.addCommand(exitCommand);
        moodList.addCommand(backCommand);
        moodList.addCommand(seeIconsCommand);
        moodList.setCommandListener(this);
        this.display.setCurrent(moodList);
        MobileDiary.FormsVec.addElement(this);
    }

    public final void onComplete() {
         this.display.setCurrent(moodList);
    }

    public final  void commandAction(Command cmd, Displayable d){
        if(cmd==exitCommand){
            MobileDiary.quit();
        }else if(cmd==List.SELECT_COMMAND){
            target.onPayload(new String(moodList.getString(moodList.getSelectedIndex())));
            MobileDiary.returnToPrevForm();
        }else if(cmd==backCommand){
            MobileDiary.returnToPrevForm();
        }else if(cmd==seeIconsCommand){
            new PageCanvas(display);
        }
    }
}
