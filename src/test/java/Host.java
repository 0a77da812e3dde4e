import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Boots the MIDlet in the host, with no display, once per test JVM.
public class Host
{
  private static FIFAStreet2 midlet;
  
  public static synchronized FIFAStreet2 boot() throws Exception
  {
    // Later calls return the first MIDlet, so its static state carries over between tests.
    if (midlet == null)
    {
      // The system class loader lets the tests read the same static fields the MIDlet sets.
      Headless.main(new String[] { "--usesystemclassloader", "FIFAStreet2" });
      waitFor(new Condition() { public boolean holds() { return FIFAStreet2.display != null; } });
      midlet = (FIFAStreet2) MIDletBridge.getCurrentMIDlet();
    }
    return midlet;
  }
  
  public interface Condition
  {
    boolean holds();
  }
  
  // Polls for up to five seconds; fails when the condition never holds.
  public static void waitFor(Condition condition) throws Exception
  {
    for (int i = 0; i < 100 && !condition.holds(); i++) Thread.sleep(50);
    // Checks once more after the last sleep.
    if (!condition.holds()) throw new AssertionError("timed out");
  }
}
