/*
 * Edits the user's settings on one Form. The constructor reads each stored value with
 * MobileDiary.getUsrData, preselects the matching choice or fills the matching text field, and
 * falls back to a default when a value is missing. Save checks the access PIN fields only when the
 * PIN is enabled, then writes every field back with putUsrData, persists them with saveUsrData and
 * returns to the previous screen. Most choice groups are stored as the selected index in decimal
 * text, while the maximum entry size is stored as its label and the text fields as typed.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PreferencesForm implements CommandListener, Callback{
    private Form form;
    private Command saveCommand,exitCommand,backCommand;
    private TextField username,password,accessPin, accessPinRepeat,maxHttpPost, linesToScroll;
    private ChoiceGroup archivePolicy;
    /**
     * The order of these option arrays is part of the stored data, since saving keeps the selected
     * index; reordering or inserting options changes what already-saved values mean.
     */
    private final String  archivePolicyArr[]={"Last 20", "Last 40", "Last 60", "All entries"};
    private ChoiceGroup dateFormat;
    private final String dateFormatArr[]={"31 Dec 2007", "31/12/2007", "12/31/2007",};
    private ChoiceGroup timeFormat;
    private final String timeFormatArr[]={"24:00", "12:00"};
    private ChoiceGroup language;
    /**
     * Index 0 is English and 1 is Italian, the same order as the two columns of Strings.strings.
     */
    private final String languageArr[]={"English", "Italian"};

    private ChoiceGroup timestamp;
    /**
     * Labels are translated when the form is built, so Strings.init must already have run, and
     * they follow the language active at that moment.
     */
    private final String timestampArr[]={Strings.translate("No"), Strings.translate("Yes")};

    private ChoiceGroup enablePin;
    private final String enablePinArr[]={Strings.translate("No"), Strings.translate("Yes")};

    private ChoiceGroup timeOffset;
    /**
     * Saved as the index, not the minutes: choosing "-60" stores "2", and "+30" stores "3".
     */
    private final String timeOffsetArr[]={"0", "-30", "-60", "+30","+60"};
    private ChoiceGroup maxEntry;
    /**
     * Unlike the other choices, this one is saved and read back as its label, such as "300", not
     * as an index.
     */
    private final String maxEntryArr[]={"150", "300", "450"};
    private Display display;
    public PreferencesForm(Display display){
        this.display=display;
        form=new Form("User Preference");
        this.exitCommand=new Command(Strings.translate("Exit"),Command.OK,1);
        this.backCommand=new Command(Strings.translate("Back"),Command.CANCEL,1);
        this.saveCommand=new Command(Strings.translate("Save"),Command.OK,1);
        archivePolicy=new ChoiceGroup("Archive Policy:", ChoiceGroup.EXCLUSIVE, archivePolicyArr,null);
        timeFormat=new ChoiceGroup("Time Format:", ChoiceGroup.EXCLUSIVE, timeFormatArr,null);
        dateFormat=new ChoiceGroup("Date Format:", ChoiceGroup.EXCLUSIVE, dateFormatArr,null);
        timestamp=new ChoiceGroup("Display Timestamp:", ChoiceGroup.EXCLUSIVE, timestampArr,null);
        enablePin=new ChoiceGroup("Enable Pin:", ChoiceGroup.EXCLUSIVE, enablePinArr,null);
        timeOffset=new ChoiceGroup("Timeoffset(in minutes):", ChoiceGroup.EXCLUSIVE, timeOffsetArr,null);
        maxEntry=new ChoiceGroup("Max Entry Size:", ChoiceGroup.EXCLUSIVE, maxEntryArr,null);
        language=new ChoiceGroup(Strings.translate("Language:"), ChoiceGroup.EXCLUSIVE, languageArr,null);

        String user=MobileDiary.getUsrData("user");
        String pass=MobileDiary.getUsrData("pass");
        String lang=MobileDiary.getUsrData("language");
        String dfmt=MobileDiary.getUsrData("dateFormat");
        String tfmt=MobileDiary.getUsrData("timeFormat");
        String disp=MobileDiary.getUsrData("displayTimestamp");
        String enable=MobileDiary.getUsrData("enablePinAccessFlag");
        String accessPinTemp=MobileDiary.getUsrData("accessPin");
        String offset=MobileDiary.getUsrData("timeOffset");
        String maxEntryTemp=MobileDiary.getUsrData("maximumEntry");
        String maxHttpPostStr=MobileDiary.getUsrData("maxHttpPostLength");
        String linesToScrollStr=MobileDiary.getUsrData("numOfLinesToScroll");
        // Reused as the working index for each choice group in turn and reset before each one.
        int index=0;
        // Missing text settings get defaults: one line to scroll and a maximum HTTP post length of
        // 1000, each in a numeric field of up to 40 characters.
        if(linesToScrollStr==null){
               linesToScroll=new TextField("numOfLinesToScroll","1" ,40,TextField.DECIMAL);
        }else{
            linesToScroll=new TextField("numOfLinesToScroll",linesToScrollStr ,40,TextField.DECIMAL);
        }
        if(maxHttpPostStr==null){
               maxHttpPost=new TextField("MaximumHttpPosLength","1000" ,40,TextField.DECIMAL);
        }else{
            maxHttpPost=new TextField("MaximumHttpPosLength",maxHttpPostStr ,40,TextField.DECIMAL);
        }
        if(lang==null){
            language.setSelectedIndex(0, true);
        }else{
            // Stored indices are parsed without checks, so each must be decimal text naming an
            // existing option, or parseInt or setSelectedIndex throws and the form is never shown.
            language.setSelectedIndex(Integer.parseInt(lang), true);
        }
        // An unknown stored size falls back to the first choice
        if(maxEntryTemp!=null){
            for(int i=0;i<maxEntryArr.length;i++){
                // For example a stored "300" matches maxEntryArr[1] and selects it.
                if(maxEntryTemp.equals(maxEntryArr[i])){
                    index=i;
                    break;
                }
            }
        }
        maxEntry.setSelectedIndex(index, true);
         index=0;
        if(offset!=null){
            index=Integer.parseInt(offset);
        }
        timeOffset.setSelectedIndex(index, true);

        index=0;
        if(dfmt!=null){
            index=Integer.parseInt(dfmt);
        }
        dateFormat.setSelectedIndex(index, true);
        index=0;
        if(tfmt!=null){
            index=Integer.parseInt(tfmt);
        }
        timeFormat.setSelectedIndex(index,true);
        // The timestamp display defaults to index 1, "Yes", when nothing is stored, while the
        // other choice groups default to index 0.
        index=1;
        if(disp!=null){
            index=Integer.parseInt(disp);
        }
        timestamp.setSelectedIndex(index,true);
         index=0;
        if(enable!=null){
            index=Integer.parseInt(enable);
        }
        enablePin.setSelectedIndex(index,true);
         String archiveIndexStr=MobileDiary.getUsrData("archivePolicy");
         index=0;
        if(archiveIndexStr!=null){
            index=Integer.parseInt(archiveIndexStr);
        }
        archivePolicy.setSelectedIndex(index,true);
        // Username and password are prefilled only as a pair; if either is missing both start
        // empty.
        if(user==null || pass==null){
            username=new TextField(Strings.translate("Username"),"" ,40,TextField.ANY);
            password=new TextField(Strings.translate("Password"),"" ,40,TextField.ANY);
        }else{
            username=new TextField(Strings.translate("Username"),user ,40,TextField.ANY);
            password=new TextField(Strings.translate("Password"),pass ,40,TextField.ANY);
        }
       if(accessPinTemp==null){
             accessPin=new TextField("Access Pin(max 6 digit)","",6,TextField.DECIMAL|TextField.PASSWORD);
            accessPinRepeat=new TextField("Access Pin(Repeat)","" ,6,TextField.DECIMAL|TextField.PASSWORD);
       } else{
             // Both PIN fields start with the stored PIN, so they match on save unless the user
             // edits one of them.
             accessPin=new TextField("Access Pin(max 6 digit)",accessPinTemp,6,TextField.DECIMAL|TextField.PASSWORD);
            accessPinRepeat=new TextField("Access Pin(Repeat)",accessPinTemp ,6,TextField.DECIMAL|TextField.PASSWORD);
       }
        form.addCommand(exitCommand);
        form.addCommand(backCommand);
        form.addCommand(saveCommand);
        form.append(username);
        form.append(language);
        form.append(password);
        form.append( archivePolicy );
        form.append(dateFormat);
        form.append(timeFormat);
        form.append(timestamp);
        form.append(enablePin);
        form.append(accessPin);
        form.append(accessPinRepeat);
        form.append(timeOffset);
        form.append(maxEntry);
        form.append(maxHttpPost);
        form.append(linesToScroll);
        form.setCommandListener(this);
        this.display.setCurrent(form);
         MobileDiary.FormsVec.addElement(this);
    }

    public final void onComplete() {
        this.display.setCurrent(form);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if(cmd==backCommand){
            MobileDiary.returnToPrevForm();
        }else if(cmd==saveCommand){
            Alert alert;
            // PIN checks apply only when Enable Pin is "Yes"; with it off, the fields are saved as
            // they stand even if they differ or are empty.
            if(enablePin.getSelectedIndex()==1 && accessPin.getString().length()==0){
                String errorMsg="Please Set Access Pin";
                    String title="No Access Pin Set";
                    alert =new Alert(title,errorMsg,null,AlertType.ERROR);
                    alert.setTimeout(3000);
                    display.setCurrent(alert);
                    return;
            }
             // Each failed check returns before any value is written, leaving the stored data
             // unchanged and the form on screen after the alert.
             if(enablePin.getSelectedIndex()==1 && accessPin.getString().equals(accessPinRepeat.getString())==false){
                    String errorMsg="Please Set The Same Access Pin In Both Fields";
                    String title="Access Pins Are Different!!!";
                    alert =new Alert(title,errorMsg,null,AlertType.ERROR);
                    alert.setTimeout(3000);
                    display.setCurrent(alert);
                 return;
             }else{
                 MobileDiary.putUsrData("user", username.getString());
                 MobileDiary.putUsrData("pass", password.getString());
                 MobileDiary.putUsrData("archivePolicy",Integer.toString( archivePolicy.getSelectedIndex()));
                 MobileDiary.putUsrData("dateFormat",Integer.toString( dateFormat.getSelectedIndex()));
                 MobileDiary.putUsrData("timeFormat",Integer.toString( timeFormat.getSelectedIndex()));
                 MobileDiary.putUsrData("timeOffset",Integer.toString( timeOffset.getSelectedIndex()));
                 MobileDiary.putUsrData("displayTimestamp",Integer.toString( timestamp.getSelectedIndex()));
                 MobileDiary.putUsrData("enablePinAccessFlag",Integer.toString( enablePin.getSelectedIndex()));
                 MobileDiary.putUsrData("accessPin",accessPin.getString());
                 // Converts the selected index back to its label, so choosing "450" stores "450".
                 MobileDiary.putUsrData("maximumEntry",maxEntryArr[maxEntry.getSelectedIndex()]);
                 MobileDiary.putUsrData("language",Integer.toString(language.getSelectedIndex()));
                 MobileDiary.putUsrData("maxHttpPostLength",maxHttpPost.getString());
                  MobileDiary.putUsrData("numOfLinesToScroll",linesToScroll.getString());
                 // saveUsrData runs once after every value has been put, and only when the PIN
                 // checks passed.
                 MobileDiary.saveUsrData();
                 MobileDiary.returnToPrevForm();
             }
        }else if(cmd==exitCommand){
            MobileDiary.quit();
        }
     }
}
