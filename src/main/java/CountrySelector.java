/*
 * Shows a full-screen list of country names, writes the picked name into the text field it was
 * given, then hands control back through MobileDiary.returnToPrevForm. Building the object is what
 * shows the list: the constructor makes it current and adds the selector to MobileDiary.FormsVec.
 * The list's indexes are the indexes of the static name array, so a selected index maps straight
 * to a name, and getCountryId maps a name back to that same index. Back leaves the field as it
 * was, and Exit quits the whole MIDlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

// List of the countries; the selected name is written into the register form's field
public final class CountrySelector implements CommandListener, Callback {
    /**
     * Order matters: it is both the on-screen order and the id scheme of getCountryId, so
     * inserting a name shifts the id of every name after it; for example, Albania is 1 only while
     * Afghanistan stays first.
     */
    private static final String[] countries = {
        "Afghanistan", "Albania", "Algeria", "Andorra", "Angola", "Antigua and Barbuda",
        "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "Bahamas", "Bahrain",
        "Bangladesh", "Barbados", "Belarus", "Belgium", "Belize", "Benin", "Bhutan", "Bolivia",
        "Bosnia and Herzegovina", "Botswana", "Brazil", "Brunei", "Bulgaria", "Burkina Faso",
        "Burundi", "Cambodia", "Cameroon", "Canada", "Cape Verde", "Central African Republic",
        "Chad", "Chile", "China", "Colombia", "Comoros", "Congo", "Costa Rica", "Cote d'Ivoire",
        "Croatia", "Cuba", "Cyprus", "Czech Republic", "Democratic Republic of the Congo",
        "Denmark", "Djibouti", "Dominica", "Dominican Republic", "East Timor", "Ecuador", "Egypt",
        "El Salvador", "Equatorial Guinea", "Eritrea", "Estonia", "Eswatini", "Ethiopia", "Fiji",
        "Finland", "France", "Gabon", "Gambia", "Georgia", "Germany", "Ghana", "Greece", "Grenada",
        "Guatemala", "Guinea", "Guinea-Bissau", "Guyana", "Haiti", "Honduras", "Hong Kong",
        "Hungary", "Iceland", "India", "Indonesia", "Iran", "Iraq", "Ireland", "Israel", "Italy",
        "Jamaica", "Japan", "Jordan", "Kazakhstan", "Kenya", "Kiribati", "Kosovo", "Kuwait",
        "Kyrgyzstan", "Laos", "Latvia", "Lebanon", "Lesotho", "Liberia", "Libya", "Liechtenstein",
        "Lithuania", "Luxembourg", "Macau", "Madagascar", "Malawi", "Malaysia", "Maldives", "Mali",
        "Malta", "Marshall Islands", "Mauritania", "Mauritius", "Mexico", "Micronesia", "Moldova",
        "Monaco", "Mongolia", "Montenegro", "Morocco", "Mozambique", "Myanmar", "Namibia", "Nauru",
        "Nepal", "Netherlands", "New Zealand", "Nicaragua", "Niger", "Nigeria", "North Korea",
        "North Macedonia", "Norway", "Oman", "Pakistan", "Palau", "Palestine", "Panama",
        "Papua New Guinea", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "Puerto Rico",
        "Qatar", "Romania", "Russia", "Rwanda", "Saint Kitts and Nevis", "Saint Lucia",
        "Saint Vincent and the Grenadines", "Samoa", "San Marino", "Sao Tome and Principe",
        "Saudi Arabia", "Senegal", "Serbia", "Seychelles", "Sierra Leone", "Singapore", "Slovakia",
        "Slovenia", "Solomon Islands", "Somalia", "South Africa", "South Korea", "South Sudan",
        "Spain", "Sri Lanka", "Sudan", "Suriname", "Sweden", "Switzerland", "Syria", "Taiwan",
        "Tajikistan", "Tanzania", "Thailand", "Togo", "Tonga", "Trinidad and Tobago", "Tunisia",
        "Turkey", "Turkmenistan", "Tuvalu", "Uganda", "Ukraine", "United Arab Emirates",
        "United Kingdom", "United States", "Uruguay", "Uzbekistan", "Vanuatu", "Vatican City",
        "Venezuela", "Vietnam", "Yemen", "Zambia", "Zimbabwe"
    };

    private Display display;
    private TextField countryField;
    private List countryList;
    /**
     * commandAction compares commands by identity, so these instances, not their translated
     * labels, decide which branch runs.
     */
    private Command exitCommand = new Command(Strings.translate("Exit"), Command.EXIT, 1);
    private Command backCommand = new Command(Strings.translate("Back"), Command.BACK, 1);

    public CountrySelector(Display display, TextField countryField) {
        this.display = display;
        this.countryField = countryField;
        // IMPLICIT makes a selection fire List.SELECT_COMMAND on the listener at once; null means
        // the elements have no images.
        countryList = new List(Strings.translate("Select Country"), List.IMPLICIT, countries, null);
        countryList.addCommand(exitCommand);
        countryList.addCommand(backCommand);
        countryList.setCommandListener(this);
        display.setCurrent(countryList);
        MobileDiary.FormsVec.addElement(this);
    }

    // Place of the name in the list, -1 for a name not in it
    public static int getCountryId(String name) {
        // This is a linear, case-sensitive exact match with equals, so "albania" and a null name
        // both match nothing and give -1.
        for (int i = 0; i < countries.length; i++) {
            if (countries[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes the list the current screen again, without changing the selection or the field.
     */
    public void onComplete() {
        display.setCurrent(countryList);
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == exitCommand) {
            MobileDiary.quit();
        } else if (command == List.SELECT_COMMAND) {
            // getSelectedIndex indexes the same array the list was built from, so index 0 writes
            // Afghanistan; the field is set before returning, so the previous form shows the new
            // name.
            countryField.setString(countries[countryList.getSelectedIndex()]);
            MobileDiary.returnToPrevForm();
        } else if (command == backCommand) {
            MobileDiary.returnToPrevForm();
        }
    }
}
