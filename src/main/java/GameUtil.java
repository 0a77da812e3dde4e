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
  
  public GameUtil(MIDlet paramMIDlet)
  {
    midlet = paramMIDlet;
  }
  
  private static void readFully(InputStream paramInputStream, byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws Exception
  {
    try 
    {
      int i;
      while ((paramInt2 > 0) && ((i = paramInputStream.read(paramArrayOfByte, paramInt1, paramInt2)) >= 0))
      {
        paramInt1 += i;
        paramInt2 -= i;
      }
    }
    catch (Exception localException) {}
  }
  
  public static byte[] loadBytes(String path, int size)
  {
    byte[] arrayOfByte;
    try
    {
      // Resources are looked up through the MIDlet's class, so the constructor must run before any
      // load call.
      InputStream localInputStream = midlet.getClass().getResourceAsStream(path);
      arrayOfByte = new byte[size];
      readFully(localInputStream, arrayOfByte, 0, size);
      localInputStream.close();
    }
    catch (Exception localException)
    {
      arrayOfByte = null;
    }
    
    return arrayOfByte;
  }
  
  public static short[] loadShorts(String path, int size)
  {
    short[] arrayOfShort = null;
    byte[] arrayOfByte = { 0, 0 };
    
    try
    {
      InputStream localInputStream = midlet.getClass().getResourceAsStream(path);
      // An odd size drops the last byte; size 7 gives 3 shorts.
      arrayOfShort = new short[size >> 1];
      
      // Little-endian 16-bit values
      for (int i = 0; i < (size >> 1); i++)
      {
        readFully(localInputStream, arrayOfByte, 0, 2);
        arrayOfShort[i] = ((short)((arrayOfByte[0] & 0xFF) + ((arrayOfByte[1] & 0xFF) << 8)));
      }
      
      localInputStream.close();
    }
    catch (Exception localException)
    {
      arrayOfShort = null;
    }
    
    return arrayOfShort;
  }
  
  /**
   * The size argument is not used; the image is decoded from the resource path alone.
   */
  public static Image loadImage(String path, int size)
  {
    Image localImage = null;
    
    try
    {
      localImage = Image.createImage(path);
    }
    catch (Exception localException)
    {
      localImage = null;
    }
    
    return localImage;
  }
  
  public static void drawSprite(Graphics g, Image sheet, byte[] tab, int frame, int x, int y, int recordSize, int anchor)
  {
    // Each frame record is recordSize bytes: width, height, source x, source y and, for 6-byte
    // records, an extra x/y offset subtracted from the position.
    int i = frame * recordSize;
    int j;
    int k;
    
    if (recordSize == 6)
    {
      x -= (tab[(i + 4)] & 0xFF);
      y -= (tab[(i + 5)] & 0xFF);
    }
    
    j = tab[(i + 0)] & 0xFF;
    k = tab[(i + 1)] & 0xFF;
    
    // The flags match Graphics anchors: 8 is RIGHT, 1 is HCENTER, 32 is BOTTOM, 2 is VCENTER. A
    // 30-wide frame with HCENTER at x=100 draws from x=85.
    if ((anchor & 0x8) != 0) x -= j;
    if ((anchor & 0x1) != 0) x -= (j >> 1);
    if ((anchor & 0x20) != 0) y -= k;
    if ((anchor & 0x2) != 0) y -= (k >> 1);
    
    g.setClip(x, y, j, k);
    // The clip window shows only this frame; the sheet is shifted so the frame's source corner
    // lands at (x, y). 20 is TOP|LEFT.
    g.drawImage(sheet, x - (tab[(i + 2)] & 0xFF), y - (tab[(i + 3)] & 0xFF), 20);
    // Restores a full 240x300 clip so later drawing is not cut to the sprite.
    g.setClip(0, 0, 240, 300);
  }
  
  public static void drawSpriteShorts(Graphics g, Image sheet, short[] tab, int frame, int x, int y, int recordSize, int anchor)
  {
    int i = frame * recordSize;
    short s1;
    short s2;
    
    if (recordSize == 6)
    {
      x -= tab[(i + 4)];
      y -= tab[(i + 5)];
    }
    
    s1 = tab[(i + 0)];
    s2 = tab[(i + 1)];
    
    if ((anchor & 0x8) != 0) x -= s1;
    if ((anchor & 0x1) != 0) x -= (s1 / 2);
    if ((anchor & 0x20) != 0) y -= s2;
    if ((anchor & 0x2) != 0) y -= (s2 / 2);
    
    g.setClip(x, y, s1, s2);
    g.drawImage(sheet, x - tab[(i + 2)], y - tab[(i + 3)], 20);
  }
  
  public static void drawImageAt(Graphics g, Image img, int x, int y, int anchor)
  {
    g.setClip(0, 0, 240, 300);
    g.drawImage(img, x, y, anchor);
  }
  
  // Linear congruential generator
  public static int nextRandom()
  {
    // Signed 64-bit arithmetic; the seed wraps silently on overflow. The seed starts at zero
    // unless set elsewhere.
    seed = 1103515245L * seed + 12345L;
    return (int)(seed >> 16);
  }
  
  public static int nextRandomBounded(int bound)
  {
    // Masking to 28 bits keeps the value non-negative so the result stays in 0..bound-1; a bound
    // of zero throws.
    return (nextRandom() & 0xFFFFFFF) % bound;
  }
  
  public static int isqrt(int val)
  {
    // Zero and negative input return 1, not 0.
    if (val <= 0) return 1;
    
    int i = val;
    int j;
    do
    {
      j = i;
      // Newton step: (j + val/j) / 2, since + binds tighter than >>. For val=10: 10, 5, 3, then 3
      // stops the loop.
      i = j + val / j >> 1;
    }
    while ((i < j) && (i > 0));
    
    return j;
  }
  
  public static void loadAtanTable()
  {
    // 8 rows of 64 entries fill 0..511; the 8 bytes at 512..519 hold the results for equal
    // magnitudes.
    atanTable = new byte[520];
    byte[] arrayOfByte = loadBytes("/atan.bin", 32);
    // File layout: bytes 0..15 are start/delta pairs, 16..23 the step bitmask, 24..31 the
    // equal-magnitude results.
    System.arraycopy(arrayOfByte, 24, atanTable, 512, 8);
    
    int i = 0;
    int j = 0;
    while (i < 16)
    {
      fillAtanRow(arrayOfByte, arrayOfByte[i], j, arrayOfByte[(i + 1)]);
      i += 2;
      j += 64;
    }
    
    arrayOfByte = null;
    System.gc();
  }
  
  // Expands one 64-entry row: each set bit in the mask advances the value by delta
  private static void fillAtanRow(byte[] data, int startVal, int rowOffset, int delta)
  {
    int i = startVal;
    int j = 16;
    int k = 7;
    
    for (int m = 0; m < 64; m++)
    {
      atanTable[(m + rowOffset)] = ((byte)i);
      // Every row reads the same 64-bit mask from bytes 16..23, most significant bit first; only
      // start value and delta differ.
      if ((data[j] & 1 << k) != 0) i += delta;
      k--;
      if (k < 0)
      {
        k = 7;
        j++;
      }
    }
  }
  
  public static int arcTangent(int angle, int x)
  {
    int i = 0;
    
    try
    {
      int j = 0;
      
      // Bits 256 and 128 record the signs and bit 64 a swap; j>>6 then selects a row or an
      // equal-case entry.
      if (angle < 0) { angle = -angle; j |= 256; }
      if (x < 0) { x = -x; j |= 128; }
      
      if (angle == x)
      {
        i = atanTable[512 + (j >> 6)] & 0xFF;
      } else {
        if (x < angle) {
          j |= 64;
          int k = angle;
          angle = x;
          x = k;
        }
        
        if (x == 0) {
          i = atanTable[j] & 0xFF;
        } else {
          // After the swap x is the larger magnitude, so the ratio is 0..63 and stays inside the
          // 64-entry row.
          i = atanTable[((angle << 6) / x + j)] & 0xFF;

        }
      }
    }
    catch (Exception localException) {}
    
    return i;
  }
  
  public static int[] loadSinTable()
  {
    // Four quarters of 64 entries are built from one 64-entry table of 16-bit values: read
    // forward, then backward, then both again negated.
    int[] arrayOfInt = new int[256];
    byte[] arrayOfByte = loadBytes("/sintab.bin", 128);
    int i = 0;
    int j = 0;
    
    for (int k = 0; k < 2; k++)
    {
      int m = 2;
      
      for (int n = 0; n < 128; n++)
      {
        int i1;
        if (n == 64)
        {
          // From here the read walks backward; after 64 forward steps j is 128 and the first
          // backward value comes from bytes 124..125.
          m = -m;
          i1 = 65536;
        }
        else
        {
          i1 = arrayOfByte[(j + 0)] & 0xFF | (arrayOfByte[(j + 1)] & 0xFF) << 8;
        }
        
        if (k == 1) i1 = -i1;
        arrayOfInt[(i++)] = i1;
        j += m;
      }
    }
    
    arrayOfByte = null;
    System.gc();
    return arrayOfInt;
  }
  
  public static boolean lineIntersection(int[][] coords, int[] out)
  {
    int i = (coords[3][0] - coords[2][0]) * (coords[0][1] - coords[2][1])
        - (coords[3][1] - coords[2][1]) * (coords[0][0] - coords[2][0]);
    int j = (coords[3][1] - coords[2][1]) * (coords[1][0] - coords[0][0])
        - (coords[3][0] - coords[2][0]) * (coords[1][1] - coords[0][1]);
    
    // Parallel or coincident lines have a zero denominator and report no intersection.
    if (j == 0) return false;
    
    // The ratio is scaled by 256 so the parameter along the first segment keeps 8 fractional bits;
    // large coordinates can overflow int.
    i <<= 8;
    int l = i / j;
    
    out[0] = (coords[0][0] + (l * (coords[1][0] - coords[0][0]) >> 8));
    out[1] = (coords[0][1] + (l * (coords[1][1] - coords[0][1]) >> 8));
    
    return true;
  }
  
  public static Image loadImageFromBuffer(byte[] buffer, byte[] source, int offset, int spriteIndex)
  {
    // The source header holds the destination offset in bytes 0..1 and the record length in bytes
    // 4..5, both little-endian; records start at byte 8.
    int i = (source[4] & 0xFF) + ((source[5] & 0xFF) << 8);
    int j = (source[0] & 0xFF) + ((source[1] & 0xFF) << 8);
    
    System.arraycopy(source, 8 + i * spriteIndex, buffer, j, i);
    
    // The offset argument is the length of the buffer passed to createImage, not a position.
    return Image.createImage(buffer, 0, offset);
  }
  
  public static void insertionSort(int count, int[] keys, int[] values)
  {
    // Indexes 0 and 1 are never moved or compared, so sorting covers only 1..count-1 and 0 is left
    // alone.
    for (int i = 2; i < count; i++)
    {
      int j = keys[i];
      int k = values[i];
      int m = i - 1;
      
      while (m > 0 && keys[m] > j)
      {
        keys[(m + 1)] = keys[m];
        values[(m + 1)] = values[m];
        m--;
      }
      
      keys[(m + 1)] = j;
      values[(m + 1)] = k;
    }
  }
}
