/*
 * Runs a code-based registration check backed by record stores whose names end in a suffix. The
 * constructor makes sure a "PR" store exists and puts a generated seven-character code into an
 * empty "PAC" store. update is called once per frame and steps a state machine: it reads that code
 * and shows it until * is pressed, then collects two digit codes typed on the keypad. It compares
 * the second code with one computed from the first and the stored code, and on a match writes a
 * record to the "PR" store and unlocks the full game. isRegistered reports whether that store
 * holds any record, and reset restarts the flow.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// REGISTRATION / DEMO / LICENSE

public class RegistrationScreen {

	private final static int STATE_CODE_SHOW = 0;
	private final static int STATE_REG_SHOW = 1;
	/**
	 * These are inputMode values: STATE_BOX_INPUT lets * advance state, while STATE_REG_INPUT
	 * makes * only return the typed text.
	 */
	private final static int STATE_BOX_INPUT = 0;
	private final static int STATE_REG_INPUT = 1;
	private final static int STATE_CHECK = 2;
	private final static int STATE_DONE = 3;
	private final static int STATE_CLOSE = 4;
	
	/**
	 * These are indices into gameCanvas.keysDown, which elsewhere is also indexed by raw character
	 * codes such as '*'.
	 */
	private final static int KEY_STAR = 5;
	private final static int KEY_HASH = 6;

    private String
    	boxCode, regCode,
    	appCode = "????",
    	expectedRegCode,
    	inputBuffer;
    
    private GameCanvas gameCanvas = null;
    
    private String recordSuffix;
    
    private boolean unused = false;
    private boolean unusedFlag = false;
	
	Random random = new Random();
	
	/**
	 * state runs from 0 to 6; the values past STATE_REG_SHOW are written as literals in update.
	 */
	private int state = STATE_CODE_SHOW;
	private int inputMode = STATE_BOX_INPUT;
    
    // Consumes a pending confirm key press
    private boolean consumeKey() { 		
    	// Checks slots 5, 32, 13 and '*' in that order and clears only the first one found down,
    	// so each call consumes a single press.
    	if(gameCanvas.keysDown[KEY_STAR]) {
    		gameCanvas.keysDown[KEY_STAR] = false;
    		return true;
    	} else if( gameCanvas.keysDown[32] ) {
    		gameCanvas.keysDown[32] = false;
    		return true;
    	} else if( gameCanvas.keysDown[13] ) {
    		gameCanvas.keysDown[13] = false;
    		return true;
    	} else if( gameCanvas.keysDown[Math.abs( '*' )] ) {
    		gameCanvas.keysDown[Math.abs( '*' )] = false;
    		return true;
    	} 
    	return false;
    }
    
    public RegistrationScreen(Canvas gameCanvas, String suffix) {
    	
    	this.gameCanvas = (GameCanvas) gameCanvas;
    	this.recordSuffix = suffix;
    	
    	inputBuffer = "";
     	
     	// Ensure "PR" record is created
        RecordStore reg, ac;
		try {
			// Opening with create set to true and closing at once makes sure the "PR" store
			// exists, because isRegistered and saveRegistered open it without create.
			reg = RecordStore.openRecordStore("PR"+recordSuffix, true);
		} catch(Exception e) { return; }

		// Close "PR" record
		try {
			reg.closeRecordStore();
		} catch(Exception ex) {}

		// Open or create the "PAC" record
		try {
			ac = RecordStore.openRecordStore("PAC"+recordSuffix, true);
		} catch(Exception e) { return; }

		// The code is generated only while the store is empty, so it stays the same across runs. A
		// count of -1 from a failed read also skips generation.
		if( recordCount(ac) == 0 ) {
			String box = makeBoxCode( this.recordSuffix );
			try {
			    writeRecord( box, ac );
			} catch(Exception e) { return; }
		}
		
		// Close "PAC" record
		try {
			ac.closeRecordStore();
		} catch(Exception ex) {}
		
    }
    
    public void reset() {
    	state = STATE_CODE_SHOW;
    	inputMode = STATE_BOX_INPUT;
    }
    
    private int recordCount(RecordStore rs) {
		 // -1 stands for a count that could not be read; callers that test for 0 treat it as
		 // non-empty.
		 int count = -1;
		 try {
				count = rs.getNumRecords();
		 } catch(Exception ex) {}
		 return count;
    }
    
    private void writeRecord(String data, RecordStore rs) throws Exception {
	   	byte[] buffer = new byte[data.length()];
	   	byte[] dataBytes = data.getBytes();
	   	// Stores the string's bytes, in the platform default encoding, as a new record.
	   	rs.addRecord(dataBytes, 0, dataBytes.length);
    }
    
    private String readLastRecord(RecordStore rs) throws Exception {
		String result = "";
		byte[] buffer = new byte[150];
		// The newest record is taken to be the one just before the next ID to be assigned. Each
		// byte is turned into a char directly, which matches ASCII digit codes.
		byte[] data = rs.getRecord(rs.getNextRecordID()-1);
		for(int i=0;i<data.length;i++) {
			result = result+( (char)data[i]);
		}
		return result;
    }
    
    // RANDOM: Generate between 0 and 'max'
    private long randomScaled(long max) {
    	long min = 0;
        long range = max - min;
        long upper = (long)Integer.MAX_VALUE;
        // The absolute value of a random int is scaled by range/Integer.MAX_VALUE. For example,
        // value 1073741823 with max 10 gives 10*1073741823/2147483647 = 4 after integer division.
        long value = random.nextInt();
        if( value < 0L ) value = -value;
        return min + range * value / upper;
    }
    
    private char digitToChar(byte value) {
        // Values 0 to 9 become '0' to '9'; any value above 9 becomes '?'.
        if (value <= 9) {
            return (char) (value + '0');
        } else {
            return '?';
        }
    }

	private byte charToDigit(char ch) {
        byte ret = (byte) ch;

        // Returns 0 to 9 for a digit character and -1 for anything else.
        if((ret >= (byte) '0') && (ret <= (byte) '9')) {
            return (byte) (ret - (byte) '0');
        }

        return -1;
    }
	
    // CREATE "PHONE" CODE (Seed) FROM "STORE"
    private String makeBoxCode(String store) {
    	int checksum = 0;
    	byte value = 0;
    	String ret = "";
    	char[] x;
    	
    	// The code is the three store characters, then three random digits, then a check digit.
    	// Store "123" with random digits 4, 5 and 6 gives a checksum of 15 + 6 = 21, check digit
    	// 1, and code "1234561". A store of any other length gives "0000000".
    	if(store.length() != 3) return "0000000";
    	ret = store;
    	for(int i= 0; i < 3; i++) {
            value = (byte) randomScaled(10);
            checksum += value;
            ret = ret + digitToChar(value);
    	}
    	x = new char[store.length()];
    	x = store.toCharArray();
    	for(int i= 0; i < x.length; i++) {
            checksum += charToDigit(x[i]);
    	}
        value = (byte) (checksum % 10);
        ret = ret + digitToChar(value);
        
    	return ret;
    } 	
    
    // GET "APPLICATION" CODE
    public String getAppCode() throws Exception {
        // The store is opened without create, so this throws if the constructor could not make it.
        // The call below discards its result.
        RecordStore rs = RecordStore.openRecordStore("PAC"+recordSuffix, false);
		rs.getNextRecordID();
        String ret = readLastRecord(rs);
		rs.closeRecordStore();
        return ret;
    }
    
    // CREATE "REGISTRATION" CODE FROM "PHONE" CODE AND "APP" CODE   
    private String computeRegCode(String phoneKey, String softwareKey) {
        byte[] input = new byte[phoneKey.length()];
        byte[] extra = new byte[softwareKey.length()];
        byte[] output = new byte[16];
        String key = "2754318209768193";
        byte[] result = new byte[16];
        String ret = "";
        
        // Shorter inputs give the string "NULL", which a typed digit code can never equal.
        if( (phoneKey.length() < 12) || (softwareKey.length() < 7) ) {
        	return "NULL";
        }
        
        input = phoneKey.toUpperCase().getBytes();
        extra = softwareKey.getBytes();
        byte[] keyBytes = key.getBytes();
        
        // Builds 16 digits in groups of four: three from the typed code at positions 3i to 3i+2,
        // and one from the stored code at i+3, which is one of its random digits or its check
        // digit. Only the first 12 typed characters are used.
        for(int i=0;i<4; i++) {
            output[i*4]   = charToDigit((char) input[i*3]);
            output[i*4+1] = charToDigit((char) input[i*3+1]);
            output[i*4+2] = charToDigit((char) input[i*3+2]);
            output[i*4+3] = charToDigit((char) extra[ 0+i+3]);
        }
        
        // Each digit is shifted by the matching digit of the fixed key, mod 10.
        for(int i=0; i<16; i++) {
            output[i] = (byte) ((output[i] + charToDigit((char) keyBytes[i])) % 10);
        }
        
        // Adjacent pairs are summed mod 10 to give eight digits; for example, 7 and 8 give 5.
        for(int i=0; i<8; i++) {
            result[i] = (byte) ((output[i*2] + output[i*2+1]) % 10);
            ret = ret + digitToChar(result[i]);
        }
        
        return ret;
    }
        
    //Check the "REGISTERED" record
    public boolean isRegistered() {
        RecordStore pr = null;
        try {
        	pr = RecordStore.openRecordStore("PR"+recordSuffix, false);
        } catch(Exception e) { return false; }
        	
        boolean value = false;
        
        // Any record, whatever its contents, counts as registered. A store that cannot be opened
        // counts as not registered.
        if(recordCount(pr) == 0) {
        	value = false;
        } else {
	        value = true;
        }
        
		try {
		      pr.closeRecordStore();
		} catch(Exception ex) {}
        
        return value;
    }
    
    private void saveRegistered() {    	
        RecordStore pr = null;
        try {
        	pr = RecordStore.openRecordStore("PR"+recordSuffix, false);
        } catch(Exception e) { return; }

        try {
        	// The marker record is written only while the store is empty. A failure to open the
        	// store or write the record returns before the game is unlocked.
        	if(recordCount(pr) == 0) {
	        	writeRecord( "Marisol", pr);
        	}
        } catch(Exception ex) { return; }

		try {
		      pr.closeRecordStore();
		} catch(Exception ex) {}

        // Unlocks the full game on gameCanvas by setting fullGame to 1 and totalLevels to 100.
        gameCanvas.fullGame = 1;
        gameCanvas.totalLevels = 100;
    }

	
// ----------------------
// REGISTRATION UI
// ----------------------


    private void drawText(int xp, int yp, String text, boolean underscore) {    	
    	gameCanvas.currentGraphics.setFont( gameCanvas.smallFont );
    	gameCanvas.currentGraphics.drawString(text, xp, yp, Graphics.HCENTER | Graphics.TOP);
    	
    	int w = gameCanvas.smallFont.stringWidth( text );

        // "_" BELOW TEXT
        if (underscore && (System.currentTimeMillis() / 200) % 3 > 0) {
            gameCanvas.currentGraphics.setColor(0, 0, 0);            
            gameCanvas.currentGraphics.drawLine(xp + (w / 2), yp + 9, xp + 7 + (w / 2), yp + 9);
        }
    }
    
    private String drawScreen(String text1, String text2, boolean keys) {
    	
    	final int OUTER_BOX_BORDER = 5;
    	final int INNER_BOX_BORDER = 2;
    	
        int rWidth = 96;
        int rHeight = 64;
        
        // A 96x64 layout box is centred on the screen, and the texts are centred at rXp + 50.
        int rXp = (gameCanvas.SCREEN_WIDTH / 2)-(rWidth / 2);
        int rYp = (gameCanvas.SCREEN_HEIGHT / 2)-(rHeight / 2);

        // helpVisible is set on every frame this screen draws; only state 6 in update clears it.
        gameCanvas.helpVisible = true;
        
        gameCanvas.currentGraphics.setClip( 0, 0, gameCanvas.SCREEN_WIDTH, gameCanvas.SCREEN_HEIGHT );
        
        // REGISTRATION SCREEN BACKGROUND
        gameCanvas.currentGraphics.setColor(0xFFCC33);
        gameCanvas.currentGraphics.fillRect( 0, 0, gameCanvas.SCREEN_WIDTH, gameCanvas.SCREEN_HEIGHT );
        
        gameCanvas.currentGraphics.setColor(0, 0, 0);
        
        // Message screens draw two centred lines. Input screens draw the prompt, a double rule,
        // the key hints, and the typed text with a cursor.
        if(!keys) {
            drawText(rXp + 50, rYp + 15, text1, false);
            drawText(rXp + 50, rYp + 35, text2, false);
        }else{       	
            drawText(rXp + 50, rYp + 1, text1, false);
            gameCanvas.currentGraphics.drawLine(rXp, rYp + 12, rXp + 101, rYp + 12);
            gameCanvas.currentGraphics.drawLine(rXp, rYp + 14, rXp + 101, rYp + 14);
            drawText(rXp + 50, rYp + 21, "#  TO DELETE", false);
            drawText(rXp + 50, rYp + 35, "*  TO CONFIRM", false);
            drawText(rXp + 50, rYp + 50, inputBuffer, true);
        }
        
        // KEY INPUT
   	 	if( gameCanvas.keysDown[Math.abs( '0' )] ) {
   	 		gameCanvas.keysDown[Math.abs( '0' )] = false;
        	inputBuffer = inputBuffer + "0";
        }
   	 	if( gameCanvas.keysDown[Math.abs( '1' )] ) {
   	 		gameCanvas.keysDown[Math.abs( '1' )] = false;
        	inputBuffer = inputBuffer + "1";
        }
        if( gameCanvas.keysDown[Math.abs( '2' )] ) {
        	gameCanvas.keysDown[Math.abs( '2' )] = false;
        	inputBuffer = inputBuffer + "2";
        }
        if( gameCanvas.keysDown[Math.abs( '3' )] ) {
        	gameCanvas.keysDown[Math.abs( '3' )] = false;
        	inputBuffer = inputBuffer + "3";
        }
        if( gameCanvas.keysDown[Math.abs( '4' )] ) {
        	gameCanvas.keysDown[Math.abs( '4' )] = false;
        	inputBuffer = inputBuffer + "4";
        }
        if( gameCanvas.keysDown[Math.abs( '5' )] ) {
        	gameCanvas.keysDown[Math.abs( '5' )] = false;
        	inputBuffer = inputBuffer + "5";
        }
        if( gameCanvas.keysDown[Math.abs( '6' )] ) { 
        	gameCanvas.keysDown[Math.abs( '6' )] = false;
        	inputBuffer = inputBuffer + "6";
        }
        if( gameCanvas.keysDown[Math.abs( '7' )] ) {
        	gameCanvas.keysDown[Math.abs( '7' )] = false;
        	inputBuffer = inputBuffer + "7";
        }
        if( gameCanvas.keysDown[Math.abs( '8' )] ) {
        	gameCanvas.keysDown[Math.abs( '8' )] = false;
        	inputBuffer = inputBuffer + "8";
        }
        if( gameCanvas.keysDown[Math.abs( '9' )] ) {
        	gameCanvas.keysDown[Math.abs( '9' )] = false;
        	inputBuffer = inputBuffer + "9";
        }
        // In STATE_BOX_INPUT mode * advances state. In either mode the current buffer is returned,
        // and it may be empty.
        if( gameCanvas.keysDown[Math.abs( '*' )] ) {
        	gameCanvas.keysDown[Math.abs( '*' )] = false;
        	if(inputMode == STATE_BOX_INPUT) state++;
            return inputBuffer;
        }
        if( gameCanvas.keysDown[Math.abs( '#' )] ) {
        	gameCanvas.keysDown[Math.abs( '#' )] = false;
            if (inputBuffer.length() > 0)
                inputBuffer = inputBuffer.substring(0, inputBuffer .length() - 1);
        }   	 	
        	
        // The literal "no" means nothing was confirmed; update compares against it by reference.
        return "no";
    }

    private String askInput(String inputString) {
        inputMode = STATE_REG_INPUT; // "*" only returns the typed code
        return drawScreen(inputString, "", true);
    }
    
    private void showMessage(String line1, String line2) {
        inputMode = STATE_BOX_INPUT; // "*" moves on to the next state
        drawScreen(line1, line2, false);
    }
    
    public void showAppCode() {
    	String app;

        // READ PAC
    	try {
    		// If the store is missing or unreadable, nothing is drawn.
    		app = getAppCode();
    	} catch(Exception e) {
    		return;
    	}

        showMessage( "APP.CODE: "+app, "PRESS *" );
    }
    
    public void runRegistration() {
    	
    	String box, reg;
    	String app = "????";

        // READ PAC
    	try {
    		app = getAppCode();
    	} catch(Exception e) {
    		return;
    	}

        // Each call below draws one frame and reads keys once without waiting for input. box and
        // reg therefore hold the buffer only if * was already down; otherwise they hold "no".
        showMessage( "APP.CODE: "+app, "PRESS *" );
        box = askInput( "ENTER BOX.CODE" );
        reg = askInput( "ENTER REG.CODE" );
        
        String rCode = computeRegCode( box, app );
        if( rCode.equals(reg.toUpperCase()) ) {
            saveRegistered();
        	showMessage( "APPLICATION", "REGISTERED" );
        } else {
        	showMessage( "INVALID", "REGISTRATION" );        	
        }
    }
    
	// ----------------------
	// SCREEN UPDATE
	// ----------------------      
	
    public void update() {    	
      	String s;
    	
        switch(state) {
            case STATE_CODE_SHOW:
		    	try {
		    		// If the code cannot be read, state stays 0 and the read is tried again on the
		    		// next call.
		    		appCode = getAppCode();
		    	} catch(Exception e) {
		    		return;
		    	}
		        state = STATE_REG_SHOW;        	
		        break;

            case STATE_REG_SHOW:
		        // Pressing * here makes drawScreen move state to 2.
		        showMessage( "APP.CODE: "+appCode, "PRESS *" );
		        break;
            
            case 2:
		        // askInput returns the "no" literal until * is pressed. The buffer is then cleared
		        // so the next prompt starts empty.
		        s = askInput("ENTER BOX.CODE");
                if(s != "no") {
                    boxCode=s;
                    inputBuffer = "";
                    state = 3;
                }
		        break;
	            
            case 3:
                s = askInput("ENTER REG.CODE");
                if (s != "no") {
                    regCode = s;
                    inputBuffer = "";
                    state = 4;
                }
		        break;
                
            case 4:
                // A box code shorter than 12 characters makes the expected code "NULL", which
                // fails the comparison.
                expectedRegCode = computeRegCode(boxCode, appCode);
                if (expectedRegCode.equals(regCode.toUpperCase())) {
                    saveRegistered();
                    showMessage("APPLICATION", "REGISTERED");
                } else {
                    showMessage("INVALID", "REGISTRATION");
                }
		        // state is set after drawing, so a * consumed inside showMessage here cannot skip
		        // state 5.
		        state = 5;
		        break;
                    
            case 5:
                // Keeps showing the result each frame until * moves state to 6.
                if (expectedRegCode.equals(regCode.toUpperCase())) {
                    showMessage("APPLICATION", "REGISTERED");
                } else {
                    showMessage("INVALID", "REGISTRATION");
                }
                break;
            case 6:
            	// Hides this screen; state stays 6 until reset is called.
            	gameCanvas.helpVisible = false;
            	break;
            default:
            	break;
            }
        
    }
    
               
}
