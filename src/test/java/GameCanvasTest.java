/*
 * Drives the booted MIDlet through its menu life cycle. It waits for the canvas to show and finish
 * drawing, pauses and checks that dirtyFlag holds, then resumes and waits for it to drain. Finally
 * it presses FIRE to flip sound, then DOWN and FIRE to quit.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameCanvasTest
{
  @Test
  public void menuDrawsPausesTogglesSoundAndExits() throws Exception
  {
    final FIFAStreet2 midlet = Host.boot();
    final GameCanvas game = FIFAStreet2.game;
    Host.waitFor(() -> FIFAStreet2.display.getCurrent() == game);
    Host.waitFor(() -> GameCanvas.menu.dirtyFlag == 0);
    
    midlet.pauseApp();
    assertTrue(GameCanvas.paused);
    assertEquals(10, GameCanvas.menu.dirtyFlag);
    // The game loop turns every 50 ms, so the flag would be counted down here if pausing did not
    // hold it.
    Thread.sleep(200);
    assertEquals(10, GameCanvas.menu.dirtyFlag);
    midlet.startApp();
    assertFalse(GameCanvas.paused);
    Host.waitFor(() -> GameCanvas.menu.dirtyFlag == 0);
    
    boolean sound = SoundManager.isSoundEnabled();
    game.keyPressed(game.getKeyCode(Canvas.FIRE));
    assertEquals(!sound, SoundManager.isSoundEnabled());
    
    game.keyPressed(game.getKeyCode(Canvas.DOWN));
    game.keyPressed(game.getKeyCode(Canvas.FIRE));
    assertNull(FIFAStreet2.game);
    Host.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
  }
}
