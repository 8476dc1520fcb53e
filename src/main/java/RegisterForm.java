/*
 * Collects registration details on a form and, on Submit, validates them and posts them to the
 * diary server. commandAction checks the username, the email, matching passwords, a known country
 * and a day/month/year date of birth, in that order. It stops at the first failure with a
 * three-second alert. A valid form is sent as a form-encoded body through PostWaitForm, with this
 * object as callback. onPayload stores the credentials and sets registered when the reply starts
 * with SUCCESS. onComplete then returns to the previous form or shows this one again, so a success
 * only counts if onPayload ran before onComplete.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for user to register
 */

public final class RegisterForm implements CommandListener, Callback, EntryTarget {
    private Form form;
    private TextField usernameField;
    private TextField passwordField;
    private TextField passwordRepeatField;
    private TextField emailField;
    private TextField dateOfBirthField;
    private TextField countryField;
    private ChoiceGroup genderChoice;
    private ChoiceGroup timezoneChoice;
    private ChoiceGroup publicChoice;

    private Command submitCommand = new Command(Strings.translate("Submit"),Command.OK,1);
    private Command exitCommand = new Command(Strings.translate("Exit"), Command.OK,1);
    private Command backCommand = new Command(Strings.translate("Back"),Command.CANCEL,1);
    
    /* select country command */
    private Command selectCountryCommand = new Command(Strings.translate("Select Country"), Command.OK, 1);
	
    private Display display;
    /**
     * Set only by onPayload on a SUCCESS reply; onComplete reads it to choose between leaving the
     * form and showing it again.
     */
    private boolean registered = false;

    /**
     * Index 0 is No and index 1 is Yes, so the selected index is sent unchanged as the public
     * flag.
     */
    private String[] yesNoOptions = {Strings.translate("No"), Strings.translate("Yes")};
    /**
     * Sent as the selected index plus one, so Female is 1 and Male is 2.
     */
    private String[] genderOptions = {"Female", "Male"};
    /**
     * Each row pairs the UTC offset string, which is the value sent, with a label that is only
     * shown in the picker.
     */
    private String[][] timezoneOptions = { {"-12", "Dateline"}, {"-11", "Samoa"}, {"-10", "Hawaii"},
            {"-9", "Alaska"}, {"-8", "Pacific"}, {"-7", "Mountain"}, {"-6", "Central, Mexico City"},
            {"-5", "Eastern, Bagota"}, {"-4", "Atlantic, Santiago"}, {"-3.5", "Newfoundland"},
            {"-3", "Buenos Aires"}, {"-2", "Mid-Atlantic"}, {"-1", "Azores, Cape Verde"},
            {"+0", "GMT, London, Lisbon"}, {"+1", "Amsterdam, Berlin, Rome"}, {"+2", "Athens, Cairo, Pretoria"},
            {"+3", "Baghdad, Moscow, Nairobi"}, {"+3.5","Tehran"}, {"+4", "Caucasus ,Kabul"}, {"+5", "Islamabab, "},
            {"+5.5", "India"}, {"+5.75","Nepal"}, {"+6", "Astana, Dhaka"}, {"+6.5", "Myanmar"},
            {"+7", "Bangkok, Krasnoyarsk"}, {"+8", "China , Perth, Singapore"}, {"+9", "Tokyo, Korea, Yakutsk"},
            {"+9.5", "Adelaide, Darwin"}, {"+10", "Sydney, Vladivostok"}, {"+11", "Magadan, Solomon Is."},
            {"+12", "Fiji, New Zealand"}, {"+13" , "Tonga"} };

    public RegisterForm(Display display) 
    {
        this.display = display;

		/* ini the controls */
        form= new Form(Strings.translate("Register"));
		emailField = new TextField(Strings.translate("Email"), "", 40, TextField.EMAILADDR);
		usernameField = new TextField(Strings.translate("Username"), "", 40, TextField.ANY);
		passwordField = new TextField(Strings.translate("Password"), "", 40, TextField.PASSWORD);
		passwordRepeatField = new TextField(Strings.translate("Password(repeat)"), "", 40, TextField.PASSWORD);
		publicChoice = new ChoiceGroup(Strings.translate("Allow Others To Read?"), Choice.EXCLUSIVE, yesNoOptions, null);
		// Holds at most 10 chars, enough for dd/mm/yyyy; the same default text is restored
		// whenever the date is rejected.
		dateOfBirthField = new TextField("Date Of Birth", "31/12/1999", 10, TextField.ANY );
		// The user cannot edit this field; CountrySelector writes the chosen name here, and submit
		// treats "NONE" or an empty string as no country chosen.
		countryField = new TextField("Country", "NONE" , 100, TextField.UNEDITABLE);		
		
		/* string array to hold the time zones */
		String[] zones = new String[timezoneOptions.length];
		for(int i = 0; i < zones.length; i++)
		{
			// Labels such as "-3.5,Newfoundland" keep the row order of timezoneOptions, so the
			// picker's selected index maps straight back to its offset at submit.
			zones[i] = new String(timezoneOptions[i][0]+","+timezoneOptions[i][1]);
		}
	
		timezoneChoice = new ChoiceGroup("Timezone", Choice.POPUP, zones, null);
		genderChoice= new ChoiceGroup("Gender", Choice.POPUP, genderOptions, null);
	
		/* add the commands */
        form.addCommand(submitCommand);
        form.addCommand(exitCommand);
		form.addCommand(backCommand);		
		
		/* country command */
		form.addCommand(selectCountryCommand);
			
        form.append(usernameField);
        form.append(emailField);
        form.append(passwordField);
        form.append(passwordRepeatField);
		form.append(publicChoice);
		form.append(dateOfBirthField);	
		form.append(countryField);					
		form.append(timezoneChoice);
   		form.append(genderChoice);
       		
       	form.setCommandListener(this);
       	display.setCurrent(form);
        
        /* push this current form into form stack */
        MobileDiary.FormsVec.addElement(this);
    }
    
    /* respond to call back */
    public void onComplete()
    {
        // If onPayload saw no SUCCESS, the form and its entered values are shown again so the user
        // can correct them and resubmit.
        if(!registered)
        {
            /* show the form again if the registration did not succeed
            */
            display.setCurrent(form);    
        }
        else 
        {
            /* go back to the previous form 
            */
            MobileDiary.returnToPrevForm();
        }
    }

    public void commandAction(Command c, Displayable s) 
    {
        if(c==backCommand)
        {
           MobileDiary.returnToPrevForm();
        }
        else if(c==exitCommand)
        {
            MobileDiary.quit();
        }
	    else if(c == selectCountryCommand)  
	    {	
	      /* select a country from the list */
	      new CountrySelector(this.display, this.countryField);
    	}   
        else if(c==submitCommand)
        {
            int day, month, year;
            // The checks run in order and each failure returns after its alert, so only the first
            // problem is reported.
            if (usernameField.getString().length()==0)
            {
                Alert alert = new Alert("Please enter username");
				alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }
            
            else if(emailField.getString().length()==0)
            {
                Alert alert = new Alert("Please enter user email");
				alert.setTimeout(3000);
				display.setCurrent(alert);
				return;
			}
   			else if( passwordField.getString().length() == 0 || !(  (passwordField.getString()).equals(passwordRepeatField.getString())) )
            {
                Alert alert = new Alert("Please make sure both passwords are entered and are the same!");
				alert.setTimeout(3000);
                display.setCurrent(alert);
                return;
            }
			else if( !(  (countryField.getString()).length() == 0 || 
			(countryField.getString()).equals("NONE") ))
			{
				/* get the id and check if it is correct */
				int countryId = CountrySelector.getCountryId(countryField.getString()); 
				// -1 means the field text is not a known country name; this case gets the same
				// alert as having no country at all.
				if( countryId != -1 )
				{
					String datestring = dateOfBirthField.getString();	

					/* get the date field token */
					String dateToken[] = new String[3];
					int tokenCount = 0;
					
					// Splits the date on '/' into at most three tokens. "31/12/1999" yields 31, 12
					// and 1999 with tokenCount 3. "1/2/3/4" still has text after three tokens, so
					// tokenCount becomes 4. "31/12/" ends with 2 tokens, and an empty field gives
					// 0. The tokenCount == 3 check comes before any write, so dateToken is never
					// indexed past 2.
					for(; ; )
					{
						/* get date string */
						if(datestring.length() == 0) break;

						/* more than three parts is an invalid date */
						if(tokenCount == 3)
						{
							tokenCount++;
							break;
						}

						int n_slash;
						if((n_slash = datestring.indexOf("/")) != -1)
						{
							dateToken[tokenCount] = datestring.substring(0, n_slash);
							tokenCount++;
							
							/* clip it */
							datestring = datestring.substring(n_slash+1);
						}
						else{
							dateToken[tokenCount] = datestring;
							tokenCount++;
							break;
						}
					}

					/* check the format */
					if(tokenCount != 3)
					{
						Alert alert;
						alert = new Alert("Invalid Date Of Birth!");
						alert.setTimeout(3000);
						dateOfBirthField.setString("31/12/1999");
						display.setCurrent(alert);
						return;
					}

					try{
						day =Integer.parseInt(dateToken[0]);
						month=Integer.parseInt(dateToken[1]);
						year=Integer.parseInt(dateToken[2]);

						// Each part is range-checked on its own: day 1-31, month 1-12, year
						// 1900-2020.
						if(!( (day >=1 && day <= 31) && (month >=1 && month <= 12) && (year >=1900 && year<=2020))	)
						{
							Alert alert;
							alert = new Alert("Invalid Date Of Birth!");
							alert.setTimeout(3000);
							dateOfBirthField.setString("31/12/1999");
							display.setCurrent(alert);
							return;
						}
					}
					catch(java.lang.NumberFormatException e)
					{
						// Non-numeric tokens such as "ab" are rejected here, with the same alert
						// and field reset as an out-of-range date.
						Alert alert;
						alert = new Alert("Invalid Date Of Birth!");
						alert.setTimeout(3000);
						dateOfBirthField.setString("31/12/1999");
						display.setCurrent(alert);
						return;
					}
					
					System.out.println("year="+year);
					System.out.println("month="+month);
					System.out.println("day="+day);

					int isPublic = publicChoice.getSelectedIndex();
					int gender= genderChoice.getSelectedIndex()+1;
					// A raw '+' in a form-encoded body decodes as a space, so an offset such as
					// "+5.5" goes through urlEncode.
					String timezone= timezoneOptions[timezoneChoice.getSelectedIndex()][0];     
					timezone = TextFormat.urlEncode(timezone);
					
					String url= "http://www.diaryservice.example/diary/process_mobile.php";			        	           	   	
					
					/* send these params */
					String username = TextFormat.urlEncode(usernameField.getString());
					// User text is url-encoded only for the request body; onPayload later stores
					// the unencoded field values.
					String email = TextFormat.urlEncode(emailField.getString());
					String password = TextFormat.urlEncode(passwordField.getString());
				
					String sendContent= "subjoin=1";
					sendContent+="&email="+email;
					sendContent+="&pass="+password;
					sendContent+="&user="+username;
					sendContent+="&public="+isPublic;
					sendContent+="&country="+countryId;
					sendContent+="&gender="+gender;
					sendContent+="&year="+year;
					sendContent+="&month="+month;
					sendContent+="&day="+day;
					sendContent+="&timezone="+timezone+"\r\n";
				
					new PostWaitForm(display, url, sendContent, this);
				}
				else
				{
					Alert alert = new Alert("Please a country!");
					alert.setTimeout(3000);
					display.setCurrent(alert);
				}	
			}
            else{
				Alert alert = new Alert("Please a country!");
				alert.setTimeout(3000);
				display.setCurrent(alert);
			}
        }
    }
    
    /* handleResponse - stores the user data when the registration succeeded
    */
    public void onPayload(String response) 
    {
        // Any reply that does not start with SUCCESS stores nothing and leaves registered false.
        if(response.startsWith("SUCCESS"))
        {
            // The credentials are stored as typed, and saveUsrData is called only after all three
            // puts.
            MobileDiary.putUsrData("user",usernameField.getString());
            MobileDiary.putUsrData("pass",passwordField.getString());
            MobileDiary.putUsrData("email",emailField.getString());
            MobileDiary.saveUsrData();
            System.out.println("User successfully registered!!!");
            registered=true;
		}
    }
}
