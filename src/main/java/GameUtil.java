/*
 * Static helpers for loading resources, drawing frames from sprite sheets, and integer math. The
 * resource loaders read through the MIDlet given to the constructor, so a GameUtil must be built
 * before any load call. Sprite drawing looks up per-frame records in a byte or short table and
 * clips to that frame. loadAtanTable must run before arcTangent, which reads the 520-byte table it
 * builds, while loadSinTable hands a fresh table to its caller.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameUtil
{
  private static MIDlet midlet;
  private static long seed;
  private static byte[] atanTable;
  private static boolean ready = false;
  
  public GameUtil(MIDlet midlet)
  {
    GameUtil.midlet = midlet;
  }
  
  private static void readFully(InputStream in, byte[] buffer, int offset, int length) throws Exception
  {
    try 
    {
      int count;
      while ((length > 0) && ((count = in.read(buffer, offset, length)) >= 0))
      {
        offset += count;
        length -= count;
      }
    }
    catch (Exception e) {}
  }
  
  /**
   * Returns null if the resource is missing or cannot be read; size is the number of bytes
   * expected.
   */
  public static byte[] loadBytes(String path, int size)
  {
    byte[] data;
    try
    {
      InputStream in = midlet.getClass().getResourceAsStream(path);
      data = new byte[size];
      readFully(in, data, 0, size);
      in.close();
    }
    catch (Exception e)
    {
      data = null;
    }
    
    return data;
  }
  
  /**
   * size counts bytes, so size 10 yields 5 shorts; returns null on failure.
   */
  public static short[] loadShorts(String path, int size)
  {
    short[] shorts = null;
    byte[] pair = { 0, 0 };
    
    try
    {
      InputStream in = midlet.getClass().getResourceAsStream(path);
      shorts = new short[size >> 1];
      
      // Little-endian 16-bit values
      for (int i = 0; i < (size >> 1); i++)
      {
        readFully(in, pair, 0, 2);
        shorts[i] = ((short)((pair[0] & 0xFF) + ((pair[1] & 0xFF) << 8)));
      }
      
      in.close();
    }
    catch (Exception e)
    {
      shorts = null;
    }
    
    return shorts;
  }
  
  public static Image loadImage(String path, int size)
  {
    Image image = null;
    
    try
    {
      image = Image.createImage(path);
    }
    catch (Exception e)
    {
      image = null;
    }
    
    return image;
  }
  
  /**
   * Each record in tab is recordSize bytes: width, height, and source x and y in the sheet. A
   * 6-byte record adds an x and y offset, subtracted from the position before anchoring. Fields
   * are read unsigned (0..255), and the clip is reset to the full 240x300 area afterwards.
   */
  public static void drawSprite(Graphics g, Image sheet, byte[] tab, int frame, int x, int y, int recordSize, int anchor)
  {
    int base = frame * recordSize;
    int width;
    int height;
    
    if (recordSize == 6)
    {
      x -= (tab[(base + 4)] & 0xFF);
      y -= (tab[(base + 5)] & 0xFF);
    }
    
    width = tab[(base + 0)] & 0xFF;
    height = tab[(base + 1)] & 0xFF;
    
    // A 30-wide frame with HCENTER at x=100 draws from x=85.
    if ((anchor & Graphics.RIGHT) != 0) x -= width;
    if ((anchor & Graphics.HCENTER) != 0) x -= (width >> 1);
    if ((anchor & Graphics.BOTTOM) != 0) y -= height;
    if ((anchor & Graphics.VCENTER) != 0) y -= (height >> 1);
    
    g.setClip(x, y, width, height);
    // The clip window shows only this frame; the sheet is shifted so the frame's source corner
    // lands at (x, y).
    g.drawImage(sheet, x - (tab[(base + 2)] & 0xFF), y - (tab[(base + 3)] & 0xFF), Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, 240, 300);
  }
  
  /**
   * Same layout as drawSprite but with signed 16-bit fields; the clip is left on the frame
   * rectangle when it returns.
   */
  public static void drawSpriteShorts(Graphics g, Image sheet, short[] tab, int frame, int x, int y, int recordSize, int anchor)
  {
    int base = frame * recordSize;
    short width;
    short height;
    
    if (recordSize == 6)
    {
      x -= tab[(base + 4)];
      y -= tab[(base + 5)];
    }
    
    width = tab[(base + 0)];
    height = tab[(base + 1)];
    
    if ((anchor & Graphics.RIGHT) != 0) x -= width;
    if ((anchor & Graphics.HCENTER) != 0) x -= (width / 2);
    if ((anchor & Graphics.BOTTOM) != 0) y -= height;
    if ((anchor & Graphics.VCENTER) != 0) y -= (height / 2);
    
    g.setClip(x, y, width, height);
    g.drawImage(sheet, x - tab[(base + 2)], y - tab[(base + 3)], Graphics.TOP | Graphics.LEFT);
  }
  
  public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor)
  {
    g.setClip(0, 0, 240, 300);
    g.drawImage(img, x, y, anchor);
  }
  
  // Linear congruential generator
  public static int nextRandom()
  {
    // seed is a long, so the product wraps at 64 bits; bits from 16 upward are returned, truncated
    // to int.
    seed = 1103515245L * seed + 12345L;
    return (int)(seed >> 16);
  }
  
  public static int nextRandomBounded(int bound)
  {
    // Masking to 28 bits makes the value non-negative, so the result lies in 0..bound-1; a bound
    // of 0 throws ArithmeticException.
    return (nextRandom() & 0xFFFFFFF) % bound;
  }
  
  /**
   * Integer square root by Newton's method, rounded down; zero or negative input returns 1.
   */
  public static int isqrt(int val)
  {
    if (val <= 0) return 1;
    
    int next = val;
    int root;
    do
    {
      root = next;
      // Newton step: (root + val/root) / 2, since + binds tighter than >>. For val=10: 10, 5, 3,
      // then 3 stops the loop.
      next = root + val / root >> 1;
    }
    while ((next < root) && (next > 0));
    
    return root;
  }
  
  /**
   * The 32-byte file holds eight (start, delta) pairs in bytes 0..15 and a 64-bit mask in bytes
   * 16..23 shared by every row. Its 8 bytes at 24..31 go to entries 512..519 for the equal case,
   * and the eight 64-entry rows fill entries 0..511.
   */
  public static void loadAtanTable()
  {
    atanTable = new byte[520];
    byte[] data = loadBytes("/atan.bin", 32);
    System.arraycopy(data, 24, atanTable, 512, 8);
    
    int i = 0;
    int rowOffset = 0;
    while (i < 16)
    {
      fillAtanRow(data, data[i], rowOffset, data[(i + 1)]);
      i += 2;
      rowOffset += 64;
    }
    
    data = null;
    System.gc();
  }
  
  // Expands one 64-entry row: each set bit in the mask advances the value by delta
  private static void fillAtanRow(byte[] data, int startVal, int rowOffset, int delta)
  {
    int value = startVal;
    int maskIndex = 16;
    int bit = 7;
    
    for (int i = 0; i < 64; i++)
    {
      atanTable[(i + rowOffset)] = ((byte)value);
      if ((data[maskIndex] & 1 << bit) != 0) value += delta;
      bit--;
      if (bit < 0)
      {
        bit = 7;
        maskIndex++;
      }
    }
  }
  
  /**
   * Returns an unsigned table byte. For y=1, x=2 no flag is set, so it reads row 0, column
   * (1<<6)/2 = 32. For y=-3, x=3 it reads entry 512 + (256>>6) = 516.
   */
  public static int arcTangent(int y, int x)
  {
    int result = 0;
    
    try
    {
      int index = 0;
      
      // Bits 256 and 128 record the signs and bit 64 a swap; index>>6 then selects a row or an
      // equal-case entry.
      if (y < 0) { y = -y; index |= 256; }
      if (x < 0) { x = -x; index |= 128; }
      
      if (y == x)
      {
        result = atanTable[512 + (index >> 6)] & 0xFF;
      } else {
        // Swapping keeps y below x, so (y<<6)/x stays in 0..63 and never leaves its 64-entry row.
        if (x < y) {
          index |= 64;
          int swap = y;
          y = x;
          x = swap;
        }
        
        if (x == 0) {
          result = atanTable[index] & 0xFF;
        } else {
          result = atanTable[((y << 6) / x + index)] & 0xFF;

        }
      }
    }
    catch (Exception e) {}
    
    return result;
  }
  
  /**
   * Builds 256 entries: the first 128 rise from the file data to 65536 at index 64 and mirror back
   * down, and the second 128 repeat them negated.
   */
  public static int[] loadSinTable()
  {
    int[] table = new int[256];
    byte[] data = loadBytes("/sintab.bin", 128);
    int slot = 0;
    int offset = 0;
    
    for (int half = 0; half < 2; half++)
    {
      int step = 2;
      
      for (int i = 0; i < 128; i++)
      {
        int value;
        if (i == 64)
        {
          // From here the read walks backward; after 64 forward steps offset is 128 and the first
          // backward value comes from bytes 124..125.
          step = -step;
          value = 65536;
        }
        else
        {
          value = data[(offset + 0)] & 0xFF | (data[(offset + 1)] & 0xFF) << 8;
        }
        
        if (half == 1) value = -value;
        table[(slot++)] = value;
        offset += step;
      }
    }
    
    data = null;
    System.gc();
    return table;
  }
  
  /**
   * coords[0] to coords[1] is the first line and coords[2] to coords[3] the second; the point is
   * placed along the first line by an 8.8 fixed-point ratio. For (0,0)-(10,0) against
   * (5,-5)-(5,5): numerator 50, denominator 100, ratio 50*256/100 = 128, so out is (5,0). Parallel
   * lines give denominator 0, return false and leave out unchanged.
   */
  public static boolean lineIntersection(int[][] coords, int[] out)
  {
    int numerator = (coords[3][0] - coords[2][0]) * (coords[0][1] - coords[2][1])
        - (coords[3][1] - coords[2][1]) * (coords[0][0] - coords[2][0]);
    int denominator = (coords[3][1] - coords[2][1]) * (coords[1][0] - coords[0][0])
        - (coords[3][0] - coords[2][0]) * (coords[1][1] - coords[0][1]);
    
    if (denominator == 0) return false;
    
    numerator <<= 8;
    int ratio = numerator / denominator;
    
    out[0] = (coords[0][0] + (ratio * (coords[1][0] - coords[0][0]) >> 8));
    out[1] = (coords[0][1] + (ratio * (coords[1][1] - coords[0][1]) >> 8));
    
    return true;
  }
  
  /**
   * source begins with an 8-byte header: bytes 0..1 give the offset in buffer to overwrite and
   * bytes 4..5 the record length, both little-endian. Record spriteIndex starts at 8 +
   * length*spriteIndex, and the patched first length bytes of buffer are decoded as the image.
   */
  public static Image loadImageFromBuffer(byte[] buffer, byte[] source, int length, int spriteIndex)
  {
    int recordLength = (source[4] & 0xFF) + ((source[5] & 0xFF) << 8);
    int destination = (source[0] & 0xFF) + ((source[1] & 0xFF) << 8);
    
    System.arraycopy(source, 8 + recordLength * spriteIndex, buffer, destination, recordLength);
    
    return Image.createImage(buffer, 0, length);
  }
  
  /**
   * Sorts keys ascending and moves values with them; the strict > keeps equal keys in their
   * existing order.
   */
  public static void insertionSort(int count, int[] keys, int[] values)
  {
    for (int i = 2; i < count; i++)
    {
      int key = keys[i];
      int value = values[i];
      int j = i - 1;
      
      while (j > 0 && keys[j] > key)
      {
        keys[(j + 1)] = keys[j];
        values[(j + 1)] = values[j];
        j--;
      }
      
      keys[(j + 1)] = key;
      values[(j + 1)] = value;
    }
  }
}
