/*
 * Guards the diary behind the stored access PIN. The typed value is compared with the "accessPin"
 * user data, and a match opens DiaryListCanvas. Each miss costs one of three attempts, clears the
 * field and shows an alert with the attempts left, and reaching zero attempts calls
 * MobileDiary.quit.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class PinEntryForm implements CommandListener, Callback {
    private Command exitCommand;
    private Command enterCommand;
    private int attemptsLeft;
    private Display display;
    private Form form;
    private String storedPin;
    private TextField pinField;
        public PinEntryForm(Display display){
            exitCommand=new Command("Exit", Command.ITEM,1);
            enterCommand=new Command("Enter", Command.ITEM,1);
            attemptsLeft=3;
            this.display=display;
            form=new Form ("Enter Pin");
            form.addCommand(exitCommand);
            form.addCommand(enterCommand);
            // Read once here; if no PIN is stored this is null and String.equals never matches, so
            // every attempt counts as a miss.
            storedPin=MobileDiary.getUsrData("accessPin");
            // At most six characters, numeric entry, masked while typed.
            pinField=new TextField("Access Pin(max 6 digit)","",6,TextField.DECIMAL|TextField.PASSWORD);
                    form.append(pinField);
          this.display.setCurrent(form);
          form.setCommandListener(this);
         MobileDiary.FormsVec.addElement(this);
    }

    public final void onComplete() {
        MobileDiary.returnToPrevForm();
    }



    public final void commandAction(Command cmd, Displayable d) {
       if(cmd==exitCommand){
           MobileDiary.quit();
       }else if(cmd==enterCommand){
           if(pinField.getString().equals(storedPin)==true){
               new DiaryListCanvas(display);
           }else{
               attemptsLeft--;
               if(attemptsLeft==0){
                   MobileDiary.quit();
               }
               pinField.setString("");
                // After the first miss this reads "... 2 More Attempts Allowed." and after the
                // second "... 1 More Attempts Allowed."
                String errorMsg="Please Enter The Correct Pin. " +attemptsLeft+
                        " More Attempts Allowed."  ;
                String title="Incorrect Pin!";
                Alert alert =new Alert(title,errorMsg,null,AlertType.ERROR);
                alert.setTimeout(3000);
                display.setCurrent(alert);
           }
       }
    }
}
