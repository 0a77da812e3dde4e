/*
 * Exercises SoundManager's static playback state on the booted host. Each test starts with sound
 * on, playback stopped and one effect and one tune loaded, because the static state carries over
 * between tests. Effects requested while music plays are queued, at most three, so the queue size
 * shows whether music is playing.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SoundManagerTest
{
  @Before
  public void load() throws Exception
  {
    Host.boot();
    SoundManager.setSoundEnabled(true);
    SoundManager.stopPlayback();
    SoundManager.loadSounds(new String[] { "beep" }, 1, new String[] { "tune" }, 1);
  }
  
  @Test
  public void loadingFindsMusicOrTurnsItOff()
  {
    assertTrue(SoundManager.hasMidi());
    SoundManager.loadSounds(new String[] { "beep" }, 1, new String[] { "missing" }, 1);
    // A tune name with no resource leaves no music loaded.
    assertFalse(SoundManager.hasMidi());
  }
  
  @Test
  public void effectsQueueBehindMusicUpToThree()
  {
    SoundManager.playMidi(0, true);
    for (int i = 0; i < 4; i++) SoundManager.playSfx(0, false);
    assertEquals(3, SoundManager.getQueueSize());
    
    SoundManager.stopPlayback();
    assertEquals(0, SoundManager.getQueueSize());
    
    // With sound off, music neither starts nor lets a request queue behind it.
    SoundManager.setSoundEnabled(false);
    SoundManager.playMidi(0, true);
    SoundManager.playSfx(0, false);
    SoundManager.setSoundEnabled(true);
    SoundManager.playSfx(0, false);
    assertEquals(0, SoundManager.getQueueSize());
  }
  
  @Test
  public void loopingMusicPlaysPastItsLength() throws Exception
  {
    SoundManager.playMidi(0, true);
    // The tune lasts a quarter of a second.
    Thread.sleep(800);
    SoundManager.playSfx(0, false);
    // Some three tune lengths later the loop is still playing, so one effect queues.
    assertEquals(1, SoundManager.getQueueSize());
  }
  
  @Test
  public void releaseAllStopsMusic()
  {
    SoundManager.playMidi(0, true);
    SoundManager.releaseAll();
    SoundManager.playSfx(0, false);
    // With the music released, the effect has nothing to queue behind.
    assertEquals(0, SoundManager.getQueueSize());
  }
}
