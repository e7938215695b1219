/*
 * Shows paginated help text. init sizes a page from the small font height and loads a text
 * resource, which is split into words, wrapped to the screen width and cut into fixed-size pages
 * held in the shared pages vector. paint draws a patterned background, a page counter and the
 * lines of the page at currentPage. For lines with a powerup tag it also draws an icon from the
 * bonus sprite strip. The first paint call runs init, so pages is empty until then; currentPage is
 * public and is only read here.
 */
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HelpScreen {

    private static int lineHeight;
    private static final int screenWidth = GameScreen.SCREEN_WIDTH;
    private static int screenHeight = GameScreen.BUFFER_HEIGHT;
    
    private static int linesPerPage; 
    
    private static Image backBuffer = null;

    public static int currentPage;
    public static Vector pages = new Vector();
    
    private static StringBuffer pageLabel = new StringBuffer("Help  ");
    
    
    public static void init() {
        backBuffer = GameScreen.backBuffer;
        GameScreen.drawPattern(backBuffer.getGraphics(), screenWidth, screenHeight);

        lineHeight = GameScreen.FONT_SMALL.getHeight();
        // Four line heights are held back for the header and margins. For example, a 160-pixel
        // buffer with 12-pixel lines gives 13 - 4 = 9 lines per page.
        linesPerPage = (screenHeight/lineHeight) - 4;
        
        loadHelpText();
    }

    public static void paint( Graphics g ) {
        
        // A null backBuffer marks the first call, so init both draws the background and builds the
        // pages.
        if(backBuffer == null) {
	        init();
	    } else {
	        // redraw the background
	        GameScreen.drawPattern(backBuffer.getGraphics(), screenWidth, screenHeight);
	    }
	    
	    g.drawImage( backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT );

        int localY = lineHeight+lineHeight;
        g.setColor(0xCC00CC);
        g.setFont(GameScreen.FONT_LARGE);
        // Cutting back to five characters keeps "Help " and drops the previous counter; page 0 of
        // 3 then reads "Help 1/3".
        pageLabel.setLength(5);
        pageLabel.append( currentPage + 1 ).append("/").append(pages.size()); 
        g.drawString( pageLabel.toString(), 6, localY, Graphics.BASELINE|Graphics.LEFT ); localY+=lineHeight+lineHeight;
        
        g.setFont(GameScreen.FONT_SMALL);
        for(int i=0; i<linesPerPage; i++, localY+=lineHeight) {
            g.setColor(0xFFFF);
	        String[] page = (String[])pages.elementAt( currentPage ); 
	    	// Slots past the last line of the final page stay null and are skipped, though localY
	    	// still advances for them.
	    	if( page[i] == null ) continue; 
	   		// A tag has the form <I, two digits, >. Only the text after the tag is drawn, moved
	   		// right to leave room for the icon.
	   		int powerup = page[i].indexOf("<I");
    		if(powerup != -1) {
 	   		    g.drawString( page[i].substring(powerup+5), 24, localY, Graphics.BASELINE|Graphics.LEFT );
    		    int id = Integer.valueOf(page[i].substring(powerup+2, powerup+4));
    		    // The 16x16 clip shows one icon, and shifting the strip up by id*16 brings the
    		    // id-th icon into it; id 3 moves it up 48 pixels. The clip is then reset to the
    		    // whole screen.
    		    g.setClip( 6, localY-12, 16, 16);
    		    g.drawImage(GameScreen.bonusImage, 6, (localY-12)-id*16, Graphics.TOP|Graphics.LEFT );
    		 	g.setClip( 0, 0, screenWidth, screenHeight );
	    	} else {
	            g.drawString( page[i], 6, localY, Graphics.BASELINE|Graphics.LEFT );
	        }
	    }
	}

    
    /**
     * Reads the resource character by character and splits it into tokens. Spaces end a word, '<'
     * starts a new token that keeps the '<', and '>' is kept and ends the token, so tags such as
     * <BR> become whole tokens. Line breaks in the file are ignored, and a read error is swallowed
     * so the tokens read so far are used.
     */
    private static void loadHelpText() {
    	StringBuffer token = new StringBuffer( );
    	Vector tokens = new Vector();
    	try {
	    	InputStreamReader reader = new InputStreamReader(Runtime.getRuntime().getClass().getResourceAsStream( "/galaxydemon_help_en.txt" ));
    		int c;
	    	while( ( c = reader.read() ) != -1 ) {
	    		if( c == '\r' || c == '\n' ) continue;
	    		// do not break up powerup tags
	    		if( c == '>' ) token.append( (char) c );
	    		if( c != ' ' && c != '<' && c != '>' ) {
		    		token.append( (char) c );
	    			continue;
	    		}
	    		tokens.addElement( token.toString() );
	    		token.setLength( 0 );
	    		// do not break up powerup tags
	    		if( c == '<' ) token.append( (char) c );
	    	}
	    	if( token.length() > 0 ) {
    			tokens.addElement( token.toString() );
	    	}
	    	reader.close();
	    } catch( Exception e ) {}
	
	    StringBuffer line = new StringBuffer(100);
	    
	    Vector lines = new Vector(); 
	    final String curPowerUpID = "00";
	    final int powerupLen = GameScreen.FONT_SMALL.stringWidth("<I00>");
	    String word;
  	    // Each word is appended and the line is measured. When the width exceeds screenWidth-20 or
  	    // the word is <BR>, the overflowing word is taken back off, the line is stored, and that
  	    // word starts the next line.
  	    for( int i = 0; i < tokens.size(); i++ ) {
	   		word = (String)tokens.elementAt( i );
	   		if( !word.equals("<BR>") ) line.append( word );
	   		
	   		int len = GameScreen.FONT_SMALL.stringWidth( line.toString() );
	   		// the powerup tag is drawn as an icon, so leave its width out
	   		if( line.toString().indexOf("<I") != -1 ) len-=powerupLen;
	   		
   			if( len > screenWidth-20 || word.equals("<BR>") ) {
	   			if( !word.equals("<BR>") ) line.delete( line.length()-word.length(), line.length() );
   				lines.addElement( line.toString() );
   				// A line holding an icon is followed by an empty line, giving the icon drawn with
   				// it an extra line of room.
   				if( line.toString().indexOf("<I") != -1 ) {
	   			 	lines.addElement( " " );
   				}
   				line.setLength( 0 );
   				if( !word.equals("<BR>") ) line.append( word );
   			}
   			if( !word.equals("<BR>") ) line.append( " " );
   		}
	   	if( line.length() > 0 ) {
	   		lines.addElement( (line.toString()) );
	   	}
	    
	   	String[] page = null;
	   	int k=0, p=0;
	   	// The first page is created even when there are no lines, so paint always has page 0 to
	   	// read.
	   	pages.addElement( new String[linesPerPage] );
	   	for( int i=0; i<lines.size(); i++ ) {
	   		k++;
	   		// k counts lines on the current page starting from 1. With 9 lines per page, line
	   		// index 9 makes k 10, so page 1 is started and the line goes into its slot 0.
	   		if( k > linesPerPage ) {
   				pages.addElement( new String[linesPerPage] );
	   			p++;
	    		k = 1;
	   		}
	   		page = (String[])pages.elementAt( p ); 
	   		page[k-1] = (String)lines.elementAt( i );
	   	}
	}    
    
}
