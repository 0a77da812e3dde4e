/*
 * Runs the game as a MIDlet: the constructor builds the GameCanvas, startApp shows and starts it,
 * pauseApp flags it paused, and destroyApp releases the loaded sounds before dropping the game
 * reference.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FIFAStreet2 extends MIDlet
{
  public static GameCanvas game;
  public static Display display;
  public static boolean initialized = false;
  
  public FIFAStreet2()
  {
    System.gc();
    
    game = new GameCanvas(this);
  }
  
  public void startApp()
  {
    display = Display.getDisplay(this);
    if (game != null)
    {
      display.setCurrent(game);
      game.start();
    }
  }
  
  public void pauseApp()
  {
    if (game != null) 
    {
      GameCanvas.paused = true;
      if (GameCanvas.menu != null) GameCanvas.menu.dirtyFlag = 10;
    }
  }
  
  public void destroyApp(boolean unconditional)
  {
    SoundManager.releaseAll();
    game = null;
  }
  
  public void quit()
  {
    // Sounds are released before the platform is told the MIDlet has ended.
    destroyApp(true);
    notifyDestroyed();
  }
}
