/*
 * Draws a two-entry menu (a sound toggle and Exit) and moves a cursor between them on game
 * actions. Every handled key except quitting sets dirtyFlag to 1, and GameCanvas's loop repaints
 * and counts it down, so each change is drawn once.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Menu
{
  public int dirtyFlag;
  private FIFAStreet2 midlet;
  private int cursor;
  
  public Menu(FIFAStreet2 midlet)
  {
    this.midlet = midlet;
    // Starting at 1 makes the game loop's first turn draw the menu.
    dirtyFlag = 1;
  }
  
  public void paint(Graphics g)
  {
    String[] items = { "Sound: " + (SoundManager.isSoundEnabled() ? "On" : "Off"), "Exit" };
    
    g.setColor(0x000000);
    g.fillRect(0, 0, 240, 300);
    
    for (int i = 0; i < items.length; i++)
    {
      // The entry under the cursor is drawn in yellow.
      g.setColor(i == cursor ? 0xFFFF00 : 0xFFFFFF);
      g.drawString(items[i], 120, 120 + i * 30, Graphics.TOP | Graphics.HCENTER);
    }
  }
  
  public void keyPressed(int action)
  {
    if (action == Canvas.UP && cursor > 0)
    {
      cursor--;
    }
    else if (action == Canvas.DOWN && cursor < 1)
    {
      cursor++;
    }
    else if (action == Canvas.FIRE && cursor == 0)
    {
      SoundManager.setSoundEnabled(!SoundManager.isSoundEnabled());
    }
    else if (action == Canvas.FIRE)
    {
      midlet.quit();
      return;
    }
    else
    {
      // Unhandled actions return before dirtyFlag is set, so they cause no repaint.
      return;
    }
    
    dirtyFlag = 1;
  }
}
