/*
 * Plays WAV effects and MIDI tracks from one Player array, with effects at 0..sfxCount-1 and MIDI
 * after them. A SoundManager must be constructed to supply the MIDlet, and loadSounds must then
 * create the players. One track plays at a time: a request that arrives while a track is started
 * is queued, and when an effect ends, its listener starts the queue head. startTrack, stopPlayback
 * and that listener change the playing index and queue under the class lock.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class SoundManager
{
  private static MIDlet midlet;
  private static boolean soundEnabled;
  private static int sfxCount;
  private static int midiCount;
  /**
   * Index into players of the track last started, or -1 when none.
   */
  private static int playingIndex;
  private static Player[] players;
  private static String[] resourcePaths;
  /**
   * Holds pending track indices; startTrack accepts at most three.
   */
  private static int[] queue;
  private static int queueSize;
  
  public SoundManager(MIDlet midlet)
  {
    SoundManager.midlet = midlet;
    playingIndex = -1;
    sfxCount = 0;
    midiCount = 0;
    soundEnabled = true;
  }
  
  public static void setSoundEnabled(boolean enabled)
  {
    soundEnabled = enabled;
  }
  
  public static boolean isSoundEnabled()
  {
    return soundEnabled;
  }
  
  /**
   * Each path is "/" plus the name plus ".wav" or ".mid". A failed effect leaves its slot null and
   * is skipped. Any MIDI failure sets midiCount to 0, so playMidi then ignores every track.
   */
  public static void loadSounds(String[] sfxNames, int sfxTotal, String[] midiNames, int midiTotal)
  {
    try
    {
      players = new Player[sfxTotal + midiTotal];
      resourcePaths = new String[sfxTotal + midiTotal];
      queue = new int[4];
      queueSize = 0;
      
      int i = 0;
      while (i < sfxTotal)
      {
        try
        {
          resourcePaths[i] = "/" + sfxNames[i] + ".wav";
          players[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourcePaths[i]), "audio/x-wav");
        }
        catch (Exception e)
        {
          players[i] = null;
        }
        
        i++;
      }
      
      try
      {
        i = 0;
        while (i < midiTotal)
        {
          resourcePaths[(sfxTotal + i)] = "/" + midiNames[i] + ".mid";
          players[(sfxTotal + i)] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourcePaths[(sfxTotal + i)]), "audio/midi");
          i++;
        }
      }
      
      catch (Exception e)
      {
        midiTotal = 0;
      }
      
      sfxCount = sfxTotal;
      midiCount = midiTotal;
    }
    catch (Exception e)
    {
    }
  }
  
  public static boolean hasMidi()
  {
    return midiCount > 0;
  }
  
  public static void playSfx(int index, boolean loop)
  {
    if ((index >= 0) && (index < sfxCount))
    {
      startTrack(index, loop);
    }
  }
  
  /**
   * The index is offset by sfxCount, so MIDI track 0 is players[sfxCount].
   */
  public static void playMidi(int index, boolean loop)
  {
    if ((index >= 0) && (index < midiCount))
    {
      startTrack(index + sfxCount, loop);
    }
  }
  
  public static synchronized void stopPlayback()
  {
    try
    {
      if ((playingIndex >= 0) && (players[playingIndex] != null))
      {
        players[playingIndex].stop();
        players[playingIndex].deallocate();
      }
      
      // Clearing queueSize drops pending requests, so no listener starts one later.
      playingIndex = -1;
      queueSize = 0;
    }
    catch (Exception e) {}
  }
  
  public static void releaseAll()
  {
    try
    {
      int i = 0;
      while (i < sfxCount + midiCount)
      {
        if (players[i] != null)
        {
          players[i].stop();
          players[i].close();
        }
        i++;
      }
    }
    catch (Exception e) {}
  }
  
  // The game thread and a finished effect's listener both change the queue, under the class lock.
  private static synchronized void startTrack(int index, boolean loop)
  {
    if (!soundEnabled) return;
    
    if (players[index] != null)
    {
      try
      {
        // Queue the request while something is still playing.
        if ((playingIndex >= 0) && (players[playingIndex].getState() == Player.STARTED))
        {
          if (queueSize < 3)
          {
            // A repeat of the effect already playing is dropped; MIDI requests are queued even
            // when repeated.
            if (index < sfxCount)
            {
              if (index != playingIndex)
              {
                queue[queueSize] = index;
                queueSize++;
              }
            }
            else
            {
              queue[queueSize] = index;
              queueSize++;
            }
          }
        }
        else
        {
          // Otherwise the previous player is closed, and the requested one is recreated from its
          // resource, since a closed Player cannot be started again.
          if (playingIndex >= 0)
          {
            players[playingIndex].stop();
            players[playingIndex].deallocate();
            players[playingIndex].close();
          }
          
          if (index < sfxCount)
          {
            players[index].close();
            players[index] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourcePaths[index]), "audio/x-wav");
            
            // Only effects get this listener, so only the end of an effect advances the queue.
            players[index].addPlayerListener(new PlayerListener()
            {
              public void playerUpdate(Player p, String event, Object data)
              {
                try
                {
                  synchronized (SoundManager.class)
                  {
                    // The head plays, then the rest shift down by one.
                    if ((event.equals(PlayerListener.END_OF_MEDIA)) && (getQueueSize() > 0))
                    {
                      // The ended player is no longer started, so this call takes the
                      // immediate-play branch.
                      playTrack(getQueue()[0], false);
                      if (getQueueSize() > 1)
                      {
                        for (int j = 1; j < getQueueSize(); j++) getQueue()[(j - 1)] = getQueue()[j];
                      }
                      popQueue();
                    }
                  }
                }
                catch (Exception e) {}
              }
            });
            players[index].realize();
          }
          else
          {
            players[index].close();
            players[index] = Manager.createPlayer(midlet.getClass().getResourceAsStream(resourcePaths[index]), "audio/midi");
          }
          
          players[index].prefetch();
          // -1 repeats the track until it is stopped.
          if (loop) players[index].setLoopCount(-1);
          players[index].start();
          playingIndex = index;
        }
      }
      catch (Exception e) {}
    }
  }

	public static int getQueueSize() {
		return queueSize;
	}

	public static int[] getQueue() {
		return queue;
	}

	public static void playTrack(int index, boolean loop) {
		 startTrack(index, loop);

	}

	/**
	 * Decrements the count and returns its value from before the decrement.
	 */
	public static int popQueue() {
		
		return queueSize--;
	}
}
