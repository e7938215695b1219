import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// Midlet provide lifecycle of the game 
public class GalaxyDemon extends MIDlet {    

    // Current occurence
     public static GalaxyDemon instance = null;
     
    private GameCanvas mainScreen = null;    // Main game screen
    
    public GalaxyDemon() {          
        instance = this;
        mainScreen = new GameCanvas();      
    }
    
    /**
     * This method is called by the system to force the start of the 
     * application. It shows the main game screen.
     * 
     */  
    public void startApp() {
        setScreen(mainScreen);
    }
    
    /**
     * This method is called by the system to force pause in the application. 
     * It does not need any implementation.
     */
    public void pauseApp() {
    } 
    
    /**
     * This is the standard method that is called to exit the application. 
     * It notifies that the application has been destroyed. 
     */ 
    public void destroyApp(boolean unconditional) {              
        notifyDestroyed();
    }      
    
   /**
    * This method calls to show the specified screen.
    */      
    public static void setScreen(Displayable screen) {        
        Display.getDisplay(instance).setCurrent(screen);
    }

   /**
    * This method shows the alert over the current screen.
    */
    public static void showAlert(Alert alert) {
        Display.getDisplay(instance).setCurrent(alert);
    }
}
