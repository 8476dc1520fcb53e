import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen for listing a number of entries of the diary
 */
 
public final class DiaryListCanvas extends Canvas implements CommandListener, Callback, EntryTarget {

	private Display display; 

    /* sponsors command */
    private Command sponsorsCommand = new Command(Strings.translate("Sponsors"), Command.ITEM, 1); 
		
    /* exit command */
	private Command exitCommand = new Command(Strings.translate("Exit"), Command.EXIT, 1);
		
	/* call command */
	private Command call= new Command("Call",Command.ITEM, 1);
		
	/* web command */
	private Command web= new Command("Web",Command.ITEM, 1);
	
	/* show the current time and date */
	private Command timeCommand= new Command("Time",Command.ITEM, 1);
	
	/* return to the previous form */
	private Command backCommand= new Command(Strings.translate("Back"),Command.BACK, 1);
	
	/* modify command */
	private Command modifyCommand= new Command(Strings.translate("Modify"),Command.ITEM, 1);
			
	/* create new diary entry */
	private Command createCommand = new Command(Strings.translate("Add Entry"),Command.ITEM, 1);
	
	/* add to favorite command */
	private Command favoritesCommand = new Command("Add To Favorite" , Command.ITEM, 1);
	
	/* modify or delete the entries */
	private Command modifyAndDeleteCommand= new Command(Strings.translate("Modify/Delete"),Command.ITEM, 1);
	
	/* register command */
	private Command registerCommand= new Command(Strings.translate("Register"),Command.ITEM, 1);
	
	/* archive command */
	private Command archiveCommand= new Command(Strings.translate("Archive"),Command.ITEM, 1);
			
	/* option command */
	private Command optionCommand = new Command(Strings.translate("Options"),Command.ITEM, 1);
	
	/* web archive command */
	private Command webArchiveCommand= new Command(Strings.translate("Web Archive"),Command.ITEM, 1);
	
	/* text a friend command */
	private Command textAFriendCommand = new Command(Strings.translate("Text A Friend"),Command.ITEM, 1);
	
	/* send text from entry list command */
	private Command sendTextFromEntryList= new Command(Strings.translate("Send Text Msg"), Command.ITEM, 1);
	
	/* emotion command */
	private Command emotionCommand= new Command("Emotion", Command.ITEM,1);
	
	/* search archive command */
	private Command searchArchiveCommand= new Command(Strings.translate("Search Archive"), Command.ITEM,1);
	
	/* emoticon select */
	private Command emoticonCommand= new Command("Emoticons", Command.ITEM,1);
		
	/* select country */
	private Command selectCountryCommand= new Command("Select Country", Command.ITEM,1);
	
	private PageLayout entryView = null;
	private Image bannerImage;
	private int scrollDirection; 

    
    /* entry array for this page */
	private Entry[] entries;
	 
	/* keep track which pad is this entry of */ 
    private int currentTable;
	/* table list vector, list the ids of all the diary tables */
	public static Vector tableList; /* list of tables for this user */
	
	/* number of maximum entries per form */
	private static final int maxEntriesPerForm = 5;
	/* set to 1 to show the first page on the next load */
	private int resetPageIndex;

    private String selectedKey=null;
    private int offset = 0;
    
    /** 
     * Constructor for DiaryListCanvas. Takes in the display class variable and supplies 
     * the canvas with buttons and corresponding listener methods. It also
     * loads the diary tables and the entries of the first page.
     *
    */
    public DiaryListCanvas(Display display)
    {
	    this.display = display;
	    setCommandListener(this);
        addCommand(exitCommand);

	    addCommand(createCommand);
		addCommand(modifyAndDeleteCommand);
  	    addCommand(registerCommand);
   		addCommand(archiveCommand);
	    addCommand(optionCommand);
	    addCommand(webArchiveCommand);
	    addCommand(textAFriendCommand);
	    addCommand(sendTextFromEntryList);
		addCommand(searchArchiveCommand);
		addCommand(sponsorsCommand);
		
	     tableList = new Vector(10);
	     
	     /* load the saved table list */
	     RecordStore r = null;
    	 boolean upgrade_needed = false;

	     try {
		     /* try open the diary table section */
		     r = RecordStore.openRecordStore("diaryTable_tableList", false);
		     /* close the section */
		     r.closeRecordStore();

          	 /* load up the existing table ids and names */
			 DiaryStorage.loadTableList(DiaryListCanvas.tableList, "diaryTable");
		    
		     /* log the tables */
		     DiaryStorage.logTables(DiaryListCanvas.tableList);
		 } catch (Exception e) {
		     upgrade_needed = true;
         }

         if(upgrade_needed)
	     {
	         try {
	             String curr_table_no = null;
		         String max_table_no = null;
		         int max_table_id = 0;

    	         /* upgrade the old mini DB if the new was not found */
		         curr_table_no = MobileDiary.getUsrData("currDiaryTable");		
		         max_table_no  = MobileDiary.getUsrData("noOfTable");
            
                 if((curr_table_no != null) && (max_table_no != null))
                 {
	                 /* convert to integer */
	                 max_table_id = Integer.parseInt(max_table_no);
	                 currentTable = Integer.parseInt(curr_table_no);
                 }
                 else
                 {
                     currentTable = 0;
                     max_table_id = 0;
                 }
        
                 /* if can be updated then upgrade */
                 DiaryStorage.upgradeToMiniDB("diaryTable", currentTable, max_table_id, DiaryListCanvas.tableList);
                 System.out.println("list of table:"+DiaryListCanvas.tableList.toString());
             } catch (Exception e) {
             }
         }

        /* load the renderer resources */
        RichTextRenderer.loadResources();
      
		try {  
			bannerImage = Image.createImage("/banner.png");
		} catch (Exception e) {
			System.out.println("Loading banner image error!!!");
		}
		
        /* load the entries and store locally */
        this.loadEntries();
	
	    /* add this into the vector */
        MobileDiary.FormsVec.addElement(this);

	    /* display this form */
	    display.setCurrent(this);
    }
	
    /** 
     * Method that is inherited from the callback interface class.
     * It reloads the entry list and shows this screen again.
    */
    public void onComplete()
    {
	    loadEntries();
        
        if(selectedKey!=null) System.out.println("SelectedKey="+selectedKey);
         
 	    /* show the form */
	    display.setCurrent(this);
    }
    

    public void onPayload(String text_msg)
    {
		System.out.println("Recv:" + text_msg);
    }
    
	public void paint(Graphics g)
	{
		boolean isNextPage = false; 
		boolean isPrevPage = false;

		/* calculate the number of page */
		if(offset > 0) isPrevPage = true;
		
	    int noOfEntries = DiaryStorage.countEntries(tableList);
		int totalPageNo = noOfEntries / maxEntriesPerForm;
		int currentPageNo = offset / maxEntriesPerForm + 1;
		if(noOfEntries % maxEntriesPerForm != 0) totalPageNo++;
		if(totalPageNo <= 0) totalPageNo = 1;
				
		if(offset + maxEntriesPerForm < noOfEntries) isNextPage = true;
		
		/* get the number of scroll lines */
		int lines_per_scroll=1;

		String scrollLines = MobileDiary.getUsrData("numOfLinesToScroll");
		if(scrollLines != null) lines_per_scroll = Integer.parseInt(scrollLines);
		
		/* paint the layout into the canvas */
		if(entryView != null)
		RichTextRenderer.paintScreen(entryView, g, this.scrollDirection, isNextPage, isPrevPage,
			currentPageNo, totalPageNo, lines_per_scroll);
	}

    /** 
     * Method which is the interpreter of button pushes. It checks to see
     * what type of button is pressed and then does what ever it should
     * do according to the pushed button.
    */
    public void commandAction(Command c, Displayable s)
    {  
	    if(c==timeCommand)
	    {
		 	Alert alert = new Alert("Time/Date", TextFormat.nowWithOffset(),null,
				AlertType.INFO);
				alert.setTimeout(3000);	
		 	display.setCurrent(alert);
	    }
	    else if(c==backCommand)
	    {
	       MobileDiary.returnToPrevForm();
	    }
	    else if(c==createCommand)
	    {
	    	/* reset the page index before returning to first page */
			resetPageIndex = 1;

		    new NewEntryForm(display);
	    }
	    else if(c==exitCommand)
	    {
		    MobileDiary.quit();
	    }
	    else if(c==modifyAndDeleteCommand)
	    {
			new EntryEditList(display, entries, currentTable);
	    }
	    else if(c==registerCommand)
	    {
		    new RegisterForm(display);
	    }
	    else if(c==archiveCommand)
	    {
		    new ArchiveForm(display);
	    }
	    else if(c==optionCommand)
	    {
		    new PreferencesForm(display);
	    }
		else if(c==emoticonCommand)
		{
			new EmoticonPicker(display, this);
		}
	    else if(c==webArchiveCommand)
	    {
	      	String usr=MobileDiary.getUsrData("user");
	      	String pass=MobileDiary.getUsrData("pass");
	      	if(usr != null && pass != null && !(usr.length()==0||pass.length()==0))
	      	{
       			String access_url="http://www.diaryservice.example/diary/process.php?";
       			
       			String login_url="mobilelogin=1"+"&user="+TextFormat.urlEncode(usr)+"&pass="+TextFormat.urlEncode(pass);	

				System.out.println("Access url:"+access_url);
				access_url+=login_url;
       			MobileDiary.openUrl(access_url);
	      	}
	     	else
	     	{
			 	Alert alert = new Alert("No Username or Password!", 
				"Please register as new user or save your username & password in Options menu", null, 
				AlertType.ERROR);
			 	alert.setTimeout(3000);
			 	display.setCurrent(alert);
			}
	    }
        else if(c==textAFriendCommand)
        {
		  	String user=MobileDiary.getUsrData("user");
		  	if(user==null)
		  	{
			  	new EntryViewer(display, "Download MobileDiary at 'www.diaryservice.example/diary/main.php'.");
		  	}
			else
			{
				new EntryViewer(display, "Read my diary at www.diaryservice.example/diary/read_other.php by entering my username '"+user+"'.");
			}
	    }
	    else if(c==this.sendTextFromEntryList)
	    {
		 	new EntryListScreen(display, entries, this.currentTable);
	    }
	    else if(c==searchArchiveCommand)
	    {
		    new SearchForm(display);
	    }
		else if(c == this.sponsorsCommand)
		{
			/* invoke the ad sponsor canvas */		    
			AdManager adManager = new AdManager(MobileDiary.returnInstance(), 0xaa7f, 0x23fb, 60);
			
			new AdCanvas(display, adManager);
		}    
    }
    
    /** 
     * Method used to control up/down buttons. When the list is too long to display 
     * on one screen, then these keys will allow the user to scroll through them.
     * The method also allows the user to page through the pages, using left or right buttons.
	*/ 
	public void keyPressed(int keyCode)
	{	
		int gameAction=getGameAction(keyCode);
		
		System.out.println("keyPressed() is called " + getKeyName(keyCode));
		
		if(gameAction==  Canvas.UP)
		{
			System.out.println("Key UP pressed");
			scrollDirection = 1;
			repaint();
		}
		else if(gameAction==  Canvas.DOWN)
		{
			System.out.println("Key DOWN pressed");
			scrollDirection = 2;
			repaint();
		}
		else if(gameAction==  Canvas.LEFT)
		{
		    int total_entry = DiaryStorage.countEntries(tableList);
		    
		    System.out.println("Key LEFT pressed: total_entry="+total_entry);
		    System.out.println("Key LEFT pressed: curr_offset="+offset);

		    /* next page */
		    if( (offset+maxEntriesPerForm) < total_entry) 
		    {	
		    	offset += maxEntriesPerForm;
		    	loadEntries();
				repaint();	
		    }	
		}
		else if(gameAction==  Canvas.RIGHT)
		{
			System.out.println("Key RIGHT pressed");
		
			/* left shift */
			if(this.offset > 0)
			{
				this.offset -= maxEntriesPerForm;
				
				/* load the previous page */
				loadEntries();
				
				this.repaint();
			}
		}
	}

    /** 
     * This method gets and sets the info for the entries.
     * If new entry created, we will reset them  to the most
     * recent item. 
	*/ 
  	private void loadEntries()
  	{
  	  	if(resetPageIndex == 1)
	    {
			/* show always the first page */
			offset = 0;
				
			 /* reset the flag */
			resetPageIndex = 0;
		}
		
		/* get preference param's */
		int tmp_date_format=0, tmp_time_format=0;
		int tmp_enable_timestamp=1;
		String dfmt = MobileDiary.getUsrData("dateFormat");
		String tfmt = MobileDiary.getUsrData("timeFormat");
		String dtf = MobileDiary.getUsrData("displayTimestamp");

		if(dfmt != null) tmp_date_format = Integer.parseInt(dfmt);
		if(tfmt != null) tmp_time_format = Integer.parseInt(tfmt);
		if(dtf != null) tmp_enable_timestamp = Integer.parseInt(dtf);
   
        /* reset the scroll direction */
        this.scrollDirection = 0;
		this.entryView = new PageLayout();

		RichTextRenderer.initLayout(this.entryView, this);
		this.entryView.showEmoticonIcons = 1;

		/* display the banner on canvas */
		RichTextRenderer.appendImage(bannerImage, entryView, 0);

	 
        System.out.println("Before MiniDbTable.get_entry(): tbl_list_vec:"+tableList.toString());

		entries = DiaryStorage.getEntries(tableList,
                        "diaryTable", offset, maxEntriesPerForm);

	 	/* display all the entries on this page */ 
		if(entries!=null)
		{
			System.out.println("EntryArry length="+entries.length);

	    	for(int i=0;i<entries.length;i++)
	    	{
	    		/* time stamp followed by text */
	    		if(tmp_enable_timestamp == 1)
		    	{
		    	    int i_emoticon_id = entries[i].iconIndex;

					PageLayout textView = new PageLayout();
					/* if emotion icon is in the diary then display that icon first */ 
				    RichTextRenderer.initLayoutNarrow(textView, this);

					/* check the entries emoticon id */
		    	    if(i_emoticon_id > 0)
			    	{
						/* get the image name */
					    String emotName =
                        RichTextRenderer.moodTable[i_emoticon_id][RichTextRenderer.nameColumn];

						/* load the image */
					    EmoticonRecord moodRecord;
					    moodRecord = (EmoticonRecord)RichTextRenderer.moodImages.get(emotName);

						/* show the image */
					    RichTextRenderer.appendImage(moodRecord.icon, textView, 0);
					}
		    	   	
					String dateString = new String(
							TextFormat.formatEntryDate(entries[i].date, tmp_date_format, tmp_time_format)+" - ");

		    	   	/* append date string */
		    	   	RichTextRenderer.appendText(dateString, textView,  0);

					/* render the layout into an image */
					Image my_mood_image = RichTextRenderer.renderToImage(textView);
					
					//Load mood
		    	   	/* append the image file to the layout */
					RichTextRenderer.appendImage(my_mood_image, entryView, 0);

					String event = new String(entries[i].text);
		    	   	RichTextRenderer.appendText(event, entryView, 1);
				}	
		    	else
		    	{

					int my_mood_found = 0;
					PageLayout textView = new PageLayout();
					/* if emotion icon is in the diary then display that icon first */ 
				    RichTextRenderer.initLayoutNarrow(textView, this);

					/* check the entries emoticon id */
		    	    if(entries[i].iconIndex > 0)
			    	{
						/* get the image name */
					    String emotName =
                        RichTextRenderer.moodTable[entries[i].iconIndex][RichTextRenderer.nameColumn];

						/* load the image */
					    EmoticonRecord moodRecord;
					    moodRecord = (EmoticonRecord)RichTextRenderer.moodImages.get(emotName);
						
						/* show the image */
					    RichTextRenderer.appendImage(moodRecord.icon, textView, 0);

						my_mood_found = 1;	
					}

					/* render the layout into an image */
					Image my_mood_image = RichTextRenderer.renderToImage(textView);
					
					//Load mood
		    	   	/* append the image file to the layout */
					RichTextRenderer.appendImage(my_mood_image, entryView, 0);

					/* text follows the mood icon on the same line */
					String entryText = new String(" - "+entries[i].text );
		    	   	RichTextRenderer.appendText(entryText, entryView, (my_mood_found==1)? 0: 1);
				}
	    	}				 		 	
		}
	}
}
