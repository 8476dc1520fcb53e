/*
 * Draws a read-only page listing every mood icon image with its name, built into a PageLayout
 * through RichTextRenderer and painted by RichTextRenderer.paintScreen. Up and Down keys only
 * record a scroll direction in scrollState and request a repaint, leaving the scrolling itself to
 * paintScreen. buildPage clears that state whenever the page is rebuilt, including when onComplete
 * brings this canvas back.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class PageCanvas extends Canvas
implements CommandListener, Callback
{
    private Display display;
    private Command  exitCommand = new Command( Strings.translate("Exit"), Command.EXIT , 1 );
    private Command  backCommand = new Command( Strings.translate("Back"), Command.BACK , 1 );
    private PageLayout pageLayout = null;
    /**
     * 0 after a rebuild, 1 after Up and 2 after Down; it keeps its last value across later
     * repaints until buildPage runs again.
     */
    private int scrollState;

    public PageCanvas( Display display )
    {
        this.display = display;
        this.setCommandListener( this );
        this.addCommand( exitCommand);
        this.addCommand( backCommand);
         this.buildPage();
         MobileDiary.FormsVec.addElement(this);
        this.display.setCurrent( this );
    }

    public final void onComplete() {
         this.buildPage();
        this.display.setCurrent( this );
    }


     public final void paint( Graphics graphics ){
           RichTextRenderer.paintScreen( pageLayout, graphics, scrollState, false,false,0 ,0, 1);
    }


    public final void commandAction( Command command, Displayable d )
    {
        if ( command == backCommand )
            MobileDiary.returnToPrevForm();
        else if ( command == exitCommand )
            MobileDiary.quit();
    }


    public final void keyPressed( int keyCode )
    {
        int gameAction = this.getGameAction( keyCode );
        System.out.println("keyPressed() is called "+this.getKeyName( keyCode ));

        if ( gameAction == Canvas.UP )
        {
            System.out.println("Key UP pressed");
             scrollState =  1;
            this.repaint();
        }

         else if ( gameAction == Canvas.DOWN )
        {

            System.out.println("Key DOWN pressed");
           scrollState =  2;
           this.repaint();
        }

    }

    // Lists every mood icon followed by its name
    private void buildPage()
    {
        scrollState = 0;
        pageLayout = new PageLayout();
        // The layout is initialised against this canvas before anything is appended to it.
        RichTextRenderer.initLayout( pageLayout, this );
        String key;
        EmoticonRecord emo;
        // Hashtable key order is unspecified, so icons can appear in any order and that order may
        // differ between runs.
        for(Enumeration enm =  RichTextRenderer.moodImages.keys(); enm.hasMoreElements();){
            key=(String)enm.nextElement();
             emo=(EmoticonRecord)RichTextRenderer.moodImages.get(key);
            // Records without an image still get their name. The last argument is 1 for an image
            // or for a name standing alone, and 0 for a name that follows its image.
            if (emo.icon != null) RichTextRenderer.appendImage(emo.icon , pageLayout, 1);
            RichTextRenderer.appendText(key, pageLayout, emo.icon == null ? 1 : 0);
        }
    }


}
