/*
 * Shows a date-and-time picker seeded with a given date and reports the chosen value to a
 * DateListener. The constructor builds the form, makes it current and pushes itself onto
 * MobileDiary.FormsVec. Save hands the picked date to acceptDate and then calls returnToPrevForm,
 * Back calls returnToPrevForm without reporting anything, and Exit quits the application.
 */
import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class DateTimeForm implements CommandListener,Callback{

    private Form form;
    private Display display;
    private DateField dateField;
    private DateListener dateListener;

    private Command saveCommand = new Command(Strings.translate("Save"), Command.OK, 1);
    private Command exitCommand = new Command(Strings.translate("Exit"), Command.OK, 1);
    private Command backCommand = new Command(Strings.translate("Back"), Command.CANCEL, 1);

    public DateTimeForm(Display d, Date dd, DateListener dl) {
        dateListener = dl;
        display = d;
        form = new Form("Change Date/Time");
        dateField = new DateField("", DateField.DATE_TIME);
        dateField.setDate(dd);
        form.append(dateField);
        form.addCommand(exitCommand);
        form.addCommand(backCommand);
        form.addCommand(saveCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
        // Registering on FormsVec happens after the form is made current, so the shared screen
        // stack sees this object as the newest screen.
        MobileDiary.FormsVec.addElement(this);
    }

    /**
     * Makes this form current again when a later screen calls back through the Callback interface.
     */
    public void onComplete(){
        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == backCommand)
        {
            MobileDiary.returnToPrevForm();
        }
        else if (command == saveCommand)
        {
            // The listener is called before returnToPrevForm, so it can update its own screen
            // first; for example, NewEntryForm retitles its TextBox with the new date.
            dateListener.acceptDate(dateField.getDate());
            MobileDiary.returnToPrevForm();
        }
        else if (command == exitCommand)
        {
            MobileDiary.quit();
        }
    }

}
