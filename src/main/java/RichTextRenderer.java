import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextRenderer {
	private static Image upActiveImage;
	private static Image downActiveImage;
	private static Image upDownActiveImage;
	private static Image upDownInactiveImage;
	private static Image leftActiveImage;
	private static Image rightActiveImage;
	private static Image leftRightActiveImage;
	private static Image leftRightInactiveImage;
	private static int bottomReserve;
	private static int drawX;
	public static Hashtable moodImages;
	public static Hashtable emoticonImages;
	/* Column indexes of the emoticon and mood tables below */
	public static int idColumn = 0;
	public static int nameColumn = 1;
	public static int pathColumn = 2;
	public static int codeColumn = 3;				
	public static String[][] emoticonTable = {
			{"0","Angry","/emoticon/Angry.png",">:-("},
			{"1","Blushing","/emoticon/Blushing.png",":8}"},
			{"2","Cool","/emoticon/Cool.png","B-)"},
			{"3","Crying","/emoticon/Crying.png",":_("},
			{"4","Happy","/emoticon/Happy.png",":-D"},
			{"5","Laughing","/emoticon/Laughing.png","|-D"},
			{"6","Sick","/emoticon/Sick.png",":8("},
			{"7","Smile","/emoticon/Smile.png",":-)"},
			{"8","Surprised","/emoticon/Surprised.png",":-o"},
			{"9","Tongue","/emoticon/tongue.png",":-P"},
			{"10","Winking","/emoticon/Winking.png",";-)"},
			{"11","HeartToHeart","/emoticon/heart14.png","<3_to_heart"},
			{"12","Love","/emoticon/heart15.png","<3"},
			{"13","BrokenHeart","/emoticon/heart16.png","</3"},
			{"14","HeartBandAid","/emoticon/heart6.png","<3_band_aid"}
	};
	
	public static String[][] moodTable = {
			{"0","NONE",""},
			{"1","HappySunrise","/moods/Allinarow-icon.png"},
			{"2","DeathInDesert","/moods/Death-valley-icon.png"},
			{"3","Autumn","/moods/Falling-leaves-icon.png"},
			{"4","LazingInTheShade","/moods/In-the-shade-icon.png"},
			{"5","Winter","/moods/Melting-away-icon.png"},
			{"6","MajesticSunset","/moods/Purple-majesty-icon.png"},
			{"7","GoneSailing","/moods/Red-sails-icon.png"},
			{"8","Reflections","/moods/Reflections-icon.png"},
			{"9","RidingOffIntoSunset","/moods/Riding-off-icon.png"},
			{"10","SchoolBells","/moods/School-bells-icon.png"},
			{"11","SnowFlakes","/moods/Snow-flakes-icon.png"},
			{"12","Sunrise","/moods/Sunrise-icon.png"},
			{"13","Sunset","/moods/Sunset-icon.png"},
			{"14","DayAtTheBeach","/moods/Tropical-icon.png"},
			{"15","RecycledToday","/moods/Recycle.png"},
			{"16","GoodSamaritan","/moods/GoodSamaritan.png"},
			{"17","IdleMindsDevilsWorkshop","/moods/IdleMindsDevilsWorkshop.png"},
			{"18","CloudyDay","/moods/CloudyDay.png"},
			{"19","Lighting","/moods/Lighting.png"},
			{"20","RainyDay","/moods/RainyDay.png"},
			{"21","Snowing","/moods/Snowing.png"},
			{"22","SunnyCloudy","/moods/SunnyCloudy.png"},
			{"23","SunnyDay","/moods/SunnyDay.png"}
	};
	public static void loadResources() {
		try {  
			upActiveImage = Image.createImage("/new/up_active.png"); 
		} catch (Exception e) { }
		try {  
			downActiveImage = Image.createImage("/new/down_active.png"); 
		} catch (Exception e) { }
		try {  
			upDownActiveImage = Image.createImage("/new/updown_active.png"); 
		} catch (Exception e) { }
		try {  
			upDownInactiveImage = Image.createImage("/new/updown_inactive.png"); 
		} catch (Exception e) { }
		try {  
			leftActiveImage = Image.createImage("/new/left_active.png"); 
		} catch (Exception e) { }
		try {  
			rightActiveImage = Image.createImage("/new/right_active.png"); 
		} catch (Exception e) { }	
		try {  
			leftRightActiveImage = Image.createImage("/new/leftright_active.png"); 
		} catch (Exception e) { }
		try {  
			leftRightInactiveImage = Image.createImage("/new/leftright_inactive.png"); 
		} catch (Exception e) { }
		String[] rec;
		EmoticonRecord newRec;
    	moodImages = new Hashtable(); 
    	for(int i=0;i<moodTable.length;i++) {
    		rec = moodTable[i/*row*/];
    		newRec = new EmoticonRecord();
    		newRec.iconNumber = Integer.parseInt(rec[idColumn]);
    		newRec.icon = null;
    		// pathColumn contains the path name of the image icon to be loaded
    		// then load the icon with that path name.
    		if ( rec[RichTextRenderer.pathColumn].length() > 0 ){
     		    try {
    		    	newRec.icon = Image.createImage(rec[RichTextRenderer.pathColumn]); 
    		    } catch (Exception e) { System.out.println("Error loading:"+rec[RichTextRenderer.pathColumn]); }
    		}
    		moodImages.put(rec[nameColumn],newRec);
    	}
    	
    	System.out.println(moodImages.toString());
    	
    	emoticonImages = new Hashtable(); 
    	for(int i=0;i<emoticonTable.length;i++) {
    		rec = emoticonTable[i/*row*/];
    		newRec = new EmoticonRecord();
    		newRec.iconNumber = Integer.parseInt(rec[idColumn]);
    		newRec.icon = null;
    		// pathColumn contains the path name of the image icon to be loaded
    		// then load the icon with that path name.
    		if ( rec[RichTextRenderer.pathColumn].length() > 0 ){
     		    try {
    		    	newRec.icon = Image.createImage(rec[RichTextRenderer.pathColumn]); 
    		    } catch (Exception e) { System.out.println("Error loading:"+rec[RichTextRenderer.pathColumn]); }
    		}
    		emoticonImages.put(rec[nameColumn],newRec);
    	}
	}
	/** 
	 * drawImageAt is a utility drawing routine to draw up/dwon left/right icons 
	 * on the screen.
	 */
	private static void drawImageAt(Image image, Graphics g, int bottom) {
		g.drawImage(image,drawX,bottom,Graphics.BOTTOM | Graphics.LEFT);
		drawX += image.getWidth();
	}
	/** initLayout() initializes the passed in page layout as wide as the displayable dd. */ 
	public static void initLayout(PageLayout aPage, Displayable dd) {
		aPage.lineWidth = 5; aPage.pageHeight = 0; 
		aPage.width = dd.getWidth(); aPage.height = dd.getHeight();
		aPage.lines = new Vector(10,10); 
		aPage.items = new Vector(10,5); 
		aPage.anchors = new Hashtable(10); 
		aPage.lines.addElement(aPage.items); 	// always start with 1st line
		aPage.lineHeights = new Vector(10,5);
		aPage.font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		aPage.lineHeight = aPage.font.getHeight()+2;
		// initialise the 1st line to have same height of the font height
		// so that the cursor could point at this line.
		aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight)); 	
		aPage.topLine = 0;
		aPage.bottomLine = 0;
		aPage.cursorLine = 0;
		if ( aPage.font.getHeight() > upActiveImage.getHeight() )
			bottomReserve = aPage.font.getHeight()+2;
		else
			bottomReserve = upActiveImage.getHeight()+2;
		aPage.showEmoticonIcons = 0;
	}
	/** 
	 * initLayoutNarrow() initializes the passed in page layout which is slightly 
	 * narrower than the displayable dd. 
	 */
	public static void initLayoutNarrow(PageLayout aPage, Displayable dd) {
		aPage.lineWidth = 0; aPage.pageHeight = 0; 
		aPage.width = dd.getWidth()-12; aPage.height = dd.getHeight();
		aPage.lines = new Vector(10,10); 
		aPage.items = new Vector(10,5); 
		aPage.lines.addElement(aPage.items); 	// always start with 1st line
		aPage.lineHeights = new Vector(10,5);
		aPage.font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		aPage.lineHeight = aPage.font.getHeight()+2;
		// initialise the 1st line to have same height of the font height
		// so that the cursor could point at this line.
		aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight)); 	
		aPage.topLine = 0;
		aPage.bottomLine = 0;
		if ( aPage.font.getHeight() > upActiveImage.getHeight() )
			bottomReserve = aPage.font.getHeight()+2;
		else
			bottomReserve = upActiveImage.getHeight()+2;
	}
	/**
	 * paintScreen() displays the page at given level onto the displayable dd.
	 * You can pass round what page you like to this drawing routine and it will
	 *  display it.
	 * One of the arguments is the state of the displayable that the user last
	 *  brought "up" and "down" the screen. When "down" is pressed then the 
	 * page is scrolled up and when the "up" is pressed then the page is scrolled
	 *  down. 
	 */
	public static void paintScreen(PageLayout aPage, Graphics g, int scrollKey, 
			boolean leftArrowFlag, boolean rightArrowFlag, int currentPageNo, int maxPageCount, int scrollLines) { 
		boolean goingToLinkItem;
		System.out.println("IN showScreen");
		int cursorDrawn = 0; // 1 once the cursor line has been drawn
		int maxLines = aPage.lines.size();
		int nextTop = 0;
		Vector itemLine;
		
		if ( scrollKey == 1 ) { // Up
			if ( aPage.cursorLine >= scrollLines) {
				aPage.cursorLine -= scrollLines; 
				if ( aPage.cursorLine < aPage.topLine )
					aPage.topLine = aPage.cursorLine;
			} else {
				aPage.cursorLine = 0;
				aPage.topLine = 0; 
			}
		} else if ( scrollKey == 2 ) { // Down
			if ( aPage.cursorLine+scrollLines < maxLines )
				aPage.cursorLine += scrollLines; 
			else 
				aPage.cursorLine = maxLines-1;
			if ( aPage.cursorLine > aPage.bottomLine )
				aPage.topLine += (aPage.cursorLine - aPage.bottomLine);
		}
		
		System.out.println("Update Screen");
		g.setColor(0x00FFFFFF); //white pen
		g.fillRect(0,0,aPage.width,aPage.height);
		g.setColor(0); //black pen
		nextTop = 0; 
		g.setFont(aPage.font);
		int lineTop = 0;
		
		int i;
		for(i=aPage.topLine;i<maxLines;i++) {
			goingToLinkItem = false;
			if ( aPage.anchors.get(Integer.toString(i)) != null)
				goingToLinkItem = true;
			
			if ( i == aPage.cursorLine ) { // show pointer at this line
				cursorDrawn = 1; // cursor line drawn
				if ( goingToLinkItem == true ) {
					System.out.println("Cursor on a command line");
					// now you can draw on the screen with
					g.setColor(0x00FF0000); //red pen
					g.fillRect(0,nextTop,aPage.width,
							Integer.parseInt((String)aPage.lineHeights.elementAt(i)));
					g.setColor(0); //black pen
				}
				else {
					g.setColor(0x00FF0000); //red pen
					g.fillRect(0,nextTop+Integer.parseInt((String)aPage.lineHeights.elementAt(i))-2,3,2);
					g.setColor(0); //black pen
				}
			}
			itemLine = (Vector)aPage.lines.elementAt(i);
			lineTop = nextTop;
			nextTop = nextTop + Integer.parseInt((String) aPage.lineHeights.elementAt(i));
			drawLine(aPage, itemLine, nextTop,g,goingToLinkItem);
			if ( i+1 < aPage.lines.size() ) { 
				int nextLineBottom = nextTop + Integer.parseInt((String) aPage.lineHeights.elementAt(i+1));
				if ( nextLineBottom >	(aPage.height-bottomReserve) ) {
					if (cursorDrawn==0) { // cos the cursor is not visible
						aPage.cursorLine = i; // cursor go on top of this line
						if ( goingToLinkItem == true ) {
							System.out.println("Cursor on a command line");
							// now you can draw on the screen with
							g.setColor(0x00FF0000); //red pen
							g.fillRect(0,lineTop,aPage.width,Integer.parseInt((String) aPage.lineHeights.elementAt(i)));
							g.setColor(0); //black pen
						}
						else {
							g.setColor(0x00FF0000); //red pen
							g.fillRect(0,lineTop+Integer.parseInt((String)aPage.lineHeights.elementAt(i))-2,3,2);
							g.setColor(0); //black pen
						}
					}
					break;
				}
			}
		}

		aPage.bottomLine = Math.min(i, maxLines - 1); // the last line drawn
		drawX = 0;
		int moreAbove;
		if ( aPage.topLine > 0 )
			moreAbove = 1;
		else
			moreAbove = 0;
		int moreBelow;
		if ( aPage.bottomLine < (maxLines-1) ) 
			moreBelow = 1;
		else
			moreBelow = 0;

		// Draw the scroll thang at the bottom of the screen
		g.setColor(0);
		g.fillRect(3,0,2,aPage.height);
		if ((moreAbove == 1) && (moreBelow == 1) ) 
			drawImageAt(upDownActiveImage,g,aPage.height);
		else if ((moreAbove == 0) && (moreBelow == 1) )
			drawImageAt(downActiveImage,g,aPage.height);
		else if ((moreAbove == 1) && (moreBelow == 0) )
			drawImageAt(upActiveImage,g,aPage.height);
		else if ((moreAbove == 0) && (moreBelow == 0) )
			drawImageAt(upDownInactiveImage,g,aPage.height);
		if ((leftArrowFlag == true) && (rightArrowFlag == true) ) 
			drawImageAt(leftRightActiveImage,g,aPage.height);
		else if ((leftArrowFlag == true) && (rightArrowFlag == false) )
			drawImageAt(leftActiveImage,g,aPage.height);
		else if ((leftArrowFlag == false) && (rightArrowFlag == true) )
			drawImageAt(rightActiveImage,g,aPage.height);
		else if ((leftArrowFlag == false) && (rightArrowFlag == false) )
			drawImageAt(leftRightInactiveImage,g,aPage.height);
		
		String s1 = Strings.translate("Page:")+currentPageNo+"/"+maxPageCount;
		int fontHeight = aPage.font.getHeight();
		int s1w = aPage.font.stringWidth(s1);					
		g.setColor(0x00F5F500); //
		
		g.fillRect(aPage.width-s1w-2,aPage.height - fontHeight -2,s1w+1,fontHeight+1);	
		g.setColor(0x001818F2); //	
		g.drawRect(aPage.width-s1w-2,aPage.height - fontHeight -2,s1w+1,fontHeight+1);
		
		g.setColor(0);
		g.drawString(s1,aPage.width-1,aPage.height -1,	Graphics.BOTTOM | Graphics.RIGHT);
	}
	/**
	 * Given a page layout - create and return an image of that page 
	 */
	public static Image renderToImage(PageLayout aPage) {
		System.out.println("IN createImage");
		Vector itemLine;
		int maxLines = aPage.lines.size();
		int i;
		int piHeight = 0;
		for(i=0;i<maxLines;i++)
			piHeight += Integer.parseInt((String)aPage.lineHeights.elementAt(i));
		piHeight += 4; // 2 for border and 2 for padding
		Image outputImage = Image.createImage(aPage.width+12,piHeight);
		int nextTop = 0;
		Graphics g = outputImage.getGraphics();
		System.out.println("Update Screen");
		g.setColor(0);
		g.drawRect(0,0,outputImage.getWidth()-1,outputImage.getHeight()-1);
		g.setColor(0x0045B6B3); //
		g.fillRect(1,1,outputImage.getWidth()-2,outputImage.getHeight()-2);
		nextTop = 2; 
		g.setColor(0x00FFFFFF); //white pen
		g.setFont(aPage.font);
		for(i=aPage.topLine;i<maxLines;i++) {
			nextTop = nextTop + Integer.parseInt((String) aPage.lineHeights.elementAt(i));
			// stop before a line that would reach past the image
			if ( nextTop >	outputImage.getHeight() ) {
				break;
			}
			itemLine = (Vector)aPage.lines.elementAt(i);
			drawLineAtX(aPage, itemLine, nextTop,g,6);
		}
		return outputImage;
	}
	/**
	 * Given a line specified by the passed in index traverse all items on this
	 *  line to draw them and display them on the screen accordingly. 
	 */
	private static void drawLine(PageLayout aPage, Vector aVL, int atTop, Graphics g, boolean gotoLinkItem) {
		int atLeft = 5;
		
		Enumeration e = aVL.elements();
		while (e.hasMoreElements()) {
			TypedValue tv;
			tv = (TypedValue)e.nextElement();
			if ( tv.kind == 0 ) { // text
				String anItem = (String) tv.value;
				int wordWidth = aPage.font.stringWidth(anItem);
				if ( gotoLinkItem == true ) 
					g.setColor(0x003548F9); 
				g.drawString(anItem,atLeft,atTop,Graphics.BOTTOM | Graphics.LEFT);
				if ( gotoLinkItem == true ) 
					g.setColor(0);
				atLeft += wordWidth;
			} else if ( tv.kind == 1 ) { // image
				Image anItem = (Image) tv.value;
				int wordWidth = anItem.getWidth();
				g.drawImage(anItem,atLeft,atTop,Graphics.BOTTOM | Graphics.LEFT);
				atLeft += wordWidth;
			}
		}
	}
	/**
	 * Given a line specified by the passed in index traverse all items on this
	 *  line to draw them and display them on the screen accordingly. 
	 */
	private static void drawLineAtX(PageLayout aPage, Vector aVL, int atTop, Graphics g, int startFrom) {
		int atLeft = startFrom;
		Enumeration e = aVL.elements();
		while (e.hasMoreElements()) {
			TypedValue tv;
			tv = (TypedValue)e.nextElement();
			if ( tv.kind == 0 ) { // text
				String anItem = (String) tv.value;
				int wordWidth = aPage.font.stringWidth(anItem);
				g.drawString(anItem,atLeft,atTop,Graphics.BOTTOM | Graphics.LEFT);
				atLeft += wordWidth;
			} else if ( tv.kind == 1 ) { // image
				Image anItem = (Image) tv.value;
				int wordWidth = anItem.getWidth();
				g.drawImage(anItem,atLeft,atTop,Graphics.BOTTOM | Graphics.LEFT);
				atLeft += wordWidth;
			}
		}
	}

	public static void appendImage(Image word, PageLayout aPage, int lineBreak) {
		int lineHeight = word.getHeight();
		int wordWidth = word.getWidth();
		if ( (lineBreak & 1) != 0 ) {
			aPage.items = new Vector(10,5);
			aPage.lines.addElement(aPage.items);
			aPage.lastLineIndex++;
			aPage.pageHeight += aPage.lineHeight;
			aPage.lineWidth = 5;
			aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight));
		}

		// figure out where this word goes
		if (wordWidth + 2/*(1 space characters)*/ + aPage.lineWidth < aPage.width) { 
			// if there is still space to the right of this page
			if ( (lineHeight+2) > Integer.parseInt((String) aPage.lineHeights.lastElement())) {
				aPage.lineHeights.removeElementAt(aPage.lineHeights.size()-1);
				aPage.lineHeights.addElement(Integer.toString(lineHeight+2));
			}
			TypedValue tv = new TypedValue(word);
			aPage.items.addElement(tv);
			aPage.lineWidth =  aPage.lineWidth + wordWidth + 2; // +2 compensate for (1__) that's (1 space & 1 real character
		} else { 
			// break to a new line
			aPage.items = new Vector(10,5);
			aPage.lines.addElement(aPage.items);
			aPage.lastLineIndex++;
			aPage.pageHeight += aPage.lineHeight;
			aPage.lineWidth = 5;
			if ( aPage.lineHeight > lineHeight + 2)
				aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight));
			else 
				aPage.lineHeights.addElement(Integer.toString(lineHeight+2));
			TypedValue tv = new TypedValue(word);
			aPage.items.addElement(tv);
			aPage.lineWidth =  aPage.lineWidth + wordWidth + 2; // +2 compensate for (1__) that's (1 space & 1 real character
		}
	}
	/* Given an anchor and text append to aPage. */
	public static void appendLinkText(String aText, String anAnchor, PageLayout aPage) {
		int iLineNo = aPage.lastLineIndex+1;
		aPage.anchors.put(Integer.toString(iLineNo),new String(anAnchor));
		appendText(aText,aPage,1);
	}
	/*  appendText()
	 * appends text to the end of a given page and adds a new line whenever the end of page is reached. */
	public static void appendText(String aText, PageLayout aPage, int lineBreak) {
		if ( aPage.pageHeight == 0 ) { // if first time
			aPage.pageHeight = aPage.font.getHeight() + 5; 
		}
		if ( (lineBreak & 1) != 0 ) {
			aPage.items = new Vector(10,5);
			aPage.lines.addElement(aPage.items);
			aPage.lastLineIndex++;
			aPage.pageHeight += aPage.lineHeight;
			aPage.lineWidth = 5;
			aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight));
		}
		Vector aVector = new Vector(5,5); // to contain paragraph(s)
		int atLeft=0;
		String aParagraph;
		int start = 0;
		int len = aText.length();
		char ch;
		System.out.println("Find newline");
		int i;
		for(i = 0; i < len; i++) {
			ch = aText.charAt(i);
			if ((ch == '\n') || ( ch == '\r')) { 
				// this is a newline - put the sentence found into an element
				aParagraph = aText.substring(start,i);
				aVector.addElement(aParagraph);
				System.out.println("Sentence: "+aParagraph);
				start = i+1;
			}
		}
		if ( start != i ) { // last bit of sentence that doesnt end in 0x0d/0x0a
			aParagraph = aText.substring(start,i);
			aVector.addElement(aParagraph);
			System.out.println("Sentence: "+aParagraph);
		}

		Enumeration e = aVector.elements();
		boolean firstTime = true;
		int lineBreakPilot;
		while (e.hasMoreElements()) {
			aParagraph = (String) e.nextElement();
			if ( firstTime == true ) {
				firstTime = false;
				lineBreakPilot = 0;
				appendWords(aParagraph, aPage,lineBreakPilot);
			} else {
				lineBreakPilot = 1;
				appendWords(aParagraph, aPage,lineBreakPilot);
			}
		}
	}
	/** pass only a single paragraph to appendWords. */
	private static void appendWords(String aParagraph, PageLayout aPage, int lineBreak) {
		if ( (lineBreak & 1) != 0 ) {
			aPage.items = new Vector(10,5);
			aPage.lines.addElement(aPage.items);
			aPage.lastLineIndex++;
			aPage.pageHeight += aPage.lineHeight;
			aPage.lineWidth = 5;
			aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight));
		}
		String word; 
		char ch;
		int firstState = 0;
		int start = 0;
		int len = aParagraph.length();
		for(int i = 0; i < len; i++) {
			word = aParagraph.substring(i,i+1);
			if ( firstState == 0 ) { // space, then start immediately
				if ( word.equals(" ") ) // skip leading blank space
					continue;
				ch = aParagraph.charAt(i);
				if ( !isCjkChar(ch) ) { // not a character that could form a word by itself
					firstState = 1;
					start =	i;
				}
				else { // a CJK character forms a word by itself
					firstState = 0;
					appendWord(word, aPage,aPage.font);
				}
			} else if ( firstState	==	1	) { // inside a word
				if ( word.equals(" ") ) { // found end of a word
					firstState = 0;
					word = aParagraph.substring(start,i);
					// take this word modified to have space in front of it
					word = new String(" "+word);
					appendWord(word,aPage,aPage.font);
				}
			}
		}
		if ( firstState == 1 ) { // paragraph ended inside a word - last word
			// take this word modified to have space in front of it
			word = aParagraph.substring(start,len);
			word = new String(" "+word);
			appendWord(word,aPage,aPage.font);
		}
	}
	private static boolean isCjkChar(char ch) {
		if (((ch >= 0x4E00) && (ch <= 0x9FCF)) ||
				((ch >= 0x3400) && (ch <= 0x4DBF)) ||
				((ch >= 0x20000) && (ch <= 0x2A6DF))) 
			return true;
		else
			return false;
	}
	/* Appends a word to the current line, replacing emoticon codes with their icon when enabled. */
	private static void appendWord(String word, PageLayout aPage, Font aFont) {
		String recvWord = new String(word.trim());
		System.out.println("In appendWord(): recv=>'"+word+"'");
		int wordWidth;
		String emoticonType;
		EmoticonRecord theRecord;

		if (aPage.showEmoticonIcons != 0 ) {
			for(int i=0;i<emoticonTable.length;i++) {
				if ( recvWord.equals(emoticonTable[i][codeColumn]) ) {
					emoticonType = emoticonTable[i][nameColumn];
					theRecord = (EmoticonRecord)emoticonImages.get(emoticonType);
					appendWord(" ",aPage,aFont);
					appendImage(theRecord.icon,aPage,0);
					return;
				}
			}
		}
		
		wordWidth = aFont.stringWidth(word);
		TypedValue tv = new TypedValue(word);
		if (wordWidth + aPage.lineWidth <= aPage.width) { // there is still space to the right of this page
			aPage.items.addElement(tv);
			aPage.lineWidth = aPage.lineWidth + wordWidth;
		} else { // break to a new line
			aPage.lineHeights.addElement(Integer.toString(aPage.lineHeight));
			aPage.items = new Vector(10,5);
			aPage.items.addElement(tv);
			aPage.lines.addElement(aPage.items);
			aPage.lastLineIndex++;
			aPage.pageHeight += aFont.getHeight();
			aPage.lineWidth = 5;
			aPage.lineWidth = aPage.lineWidth + wordWidth;
		}
	}
	public static String getSelectedLink(PageLayout aPage) {
		return (String) aPage.anchors.get(Integer.toString(aPage.cursorLine));
	}
}
