import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Runs the redraw loop on its own thread; it draws only when the menu has marked itself dirty.
 */
public class GameCanvas extends Canvas implements Runnable
{
  public static boolean paused;
  public static Menu menu;
  private Thread thread;
  
  public GameCanvas(FIFAStreet2 midlet)
  {
    // GameUtil and SoundManager look resources up through the MIDlet, so they are built first.
    new GameUtil(midlet);
    new SoundManager(midlet);
    menu = new Menu(midlet);
    // Full screen gives the 240x300 canvas that GameUtil's clips assume.
    setFullScreenMode(true);
  }
  
  public void start()
  {
    paused = false;
    // A resume after pauseApp keeps the thread that is already running.
    if (thread == null)
    {
      thread = new Thread(this);
      thread.start();
    }
  }
  
  public void run()
  {
    // destroyApp clears the MIDlet's game, which ends the loop.
    while (FIFAStreet2.game == this)
    {
      // While paused nothing is drawn and the count is kept, so the owed repaints still happen
      // after start.
      if (!paused && menu.dirtyFlag > 0)
      {
        repaint();
        serviceRepaints();
        // One repaint is counted off per pass.
        menu.dirtyFlag--;
      }
      
      try
      {
        // This caps redraws at about 20 a second and keeps the loop from spinning.
        Thread.sleep(50);
      }
      catch (InterruptedException e) {}
    }
  }
  
  protected void paint(Graphics g)
  {
    menu.paint(g);
  }
  
  protected void keyPressed(int keyCode)
  {
    menu.keyPressed(getGameAction(keyCode));
  }
}
