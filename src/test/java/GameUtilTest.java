/*
 * Checks GameUtil's static helpers against hand-made inputs once the host has booted: resource
 * loading and a palette patch, clipped and anchored sprite frames, the random sequence, integer
 * square root, line crossing, a keyed sort and the angle and sine tables.
 */
import static org.junit.Assert.*;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameUtilTest
{
  @Before
  public void boot() throws Exception
  {
    Host.boot();
  }
  
  private static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB, so the mask drops alpha to compare plain 0xRRGGBB colours.
    return rgb[0] & 0xFFFFFF;
  }
  
  @Test
  public void loadsBytesShortsAndImages()
  {
    assertArrayEquals(new byte[] { 1, 2, -1, -128, 7 }, GameUtil.loadBytes("/data.bin", 5));
    // Little-endian, and the odd fifth byte is dropped.
    assertArrayEquals(new short[] { 0x0201, (short) 0x80FF }, GameUtil.loadShorts("/data.bin", 5));
    // A missing resource gives null rather than an exception.
    assertNull(GameUtil.loadBytes("/missing.bin", 4));
    assertNull(GameUtil.loadShorts("/missing.bin", 4));
    assertEquals(0xFF0000, pixel(GameUtil.loadImage("/dot.png", 0), 0, 0));
    
    // dot.png's one palette entry and its CRC lie at 41..47; record 1 turns it green.
    byte[] png = GameUtil.loadBytes("/dot.png", 82);
    // Record 1 sits at bytes 15..21: the palette bytes 0, FF, 0 and then four CRC bytes, since the
    // PNG decoder checks a chunk's CRC over its type and data.
    byte[] source = new byte[8 + 2 * 7];
    source[0] = 41;
    source[4] = 7;
    source[16] = (byte) 0xFF;
    CRC32 crc = new CRC32();
    crc.update(new byte[] { 'P', 'L', 'T', 'E', 0, (byte) 0xFF, 0 });
    // The CRC is written high byte first, as PNG stores it: shifts of 24, 16, 8 and 0.
    for (int i = 0; i < 4; i++) source[18 + i] = (byte) (crc.getValue() >> (24 - 8 * i));
    assertEquals(0x00FF00, pixel(GameUtil.loadImageFromBuffer(png, source, 82, 1), 0, 0));
  }
  
  @Test
  public void drawsSpriteFrames()
  {
    // A 4x2 sheet: a red frame at x 0..1, a green one at x 2..3.
    Image sheet = Image.createImage(4, 2);
    Graphics s = sheet.getGraphics();
    s.setColor(0xFF0000);
    s.fillRect(0, 0, 2, 2);
    s.setColor(0x00FF00);
    s.fillRect(2, 0, 2, 2);
    Image screen = Image.createImage(240, 300);
    Graphics g = screen.getGraphics();
    
    // RIGHT | BOTTOM at (10, 10): frame 1 covers 8..9, and the clip hides the red frame at 6..7.
    GameUtil.drawSprite(g, sheet, new byte[] { 2, 2, 0, 0, 2, 2, 2, 0 }, 1, 10, 10, 4, 8 | 32);
    assertEquals(0x00FF00, pixel(screen, 8, 8));
    assertEquals(0xFFFFFF, pixel(screen, 7, 8));
    assertEquals(0xFFFFFF, pixel(screen, 10, 10));
    // After drawing, the clip is back to the full 240x300 screen.
    assertEquals(240, g.getClipWidth());
    assertEquals(300, g.getClipHeight());
    
    // A 6-byte record's offset (3, 1) is taken from the position.
    GameUtil.drawSprite(g, sheet, new byte[] { 2, 2, 0, 0, 3, 1 }, 0, 20, 20, 6, 20);
    // With a TOP | LEFT anchor of 20 at (20, 20), the frame lands at x 17..18 and y 19..20, so
    // (19, 19) stays white.
    assertEquals(0xFF0000, pixel(screen, 17, 19));
    assertEquals(0xFFFFFF, pixel(screen, 19, 19));
    
    // HCENTER | VCENTER at (31, 31) puts the 2x2 frame at 30..31.
    GameUtil.drawSpriteShorts(g, sheet, new short[] { 2, 2, 2, 0 }, 0, 31, 31, 4, 1 | 2);
    assertEquals(0x00FF00, pixel(screen, 30, 30));
    assertEquals(0xFFFFFF, pixel(screen, 32, 30));
  }
  
  @Test
  public void randomStartsFromZeroSeedAndStaysInBounds()
  {
    // From the zero seed the first call returns 0, and the next three values pin down the exact
    // sequence.
    assertEquals(0, GameUtil.nextRandom());
    assertEquals(207868892, GameUtil.nextRandom());
    assertEquals(1862117124, GameUtil.nextRandom());
    assertEquals(-969288091, GameUtil.nextRandom());
    for (int i = 0; i < 1000; i++)
    {
      int value = GameUtil.nextRandomBounded(7);
      assertTrue(value >= 0 && value < 7);
    }
  }
  
  @Test
  public void integerMaths()
  {
    assertEquals(10, GameUtil.isqrt(100));
    assertEquals(9, GameUtil.isqrt(99));
    assertEquals(1, GameUtil.isqrt(3));
    
    int[] out = new int[2];
    // The diagonals of the square from (0, 0) to (10, 10) cross at (5, 5), which is written to
    // out.
    assertTrue(GameUtil.lineIntersection(new int[][] { { 0, 0 }, { 10, 10 }, { 0, 10 }, { 10, 0 } }, out));
    assertArrayEquals(new int[] { 5, 5 }, out);
    assertFalse(GameUtil.lineIntersection(new int[][] { { 0, 0 }, { 10, 0 }, { 0, 5 }, { 10, 5 } }, out));
    
    int[] keys = { 9, 5, 3, 4 };
    int[] values = { 0, 1, 2, 3 };
    // Values move with their keys, so 3 keeps value 2 and 5 keeps value 1.
    GameUtil.insertionSort(4, keys, values);
    assertArrayEquals(new int[] { 9, 3, 4, 5 }, keys);
    assertArrayEquals(new int[] { 0, 2, 3, 1 }, values);
  }
  
  @Test
  public void trigTablesFollowMath()
  {
    GameUtil.loadAtanTable();
    // Every octant and diagonal, in 256 steps to the circle.
    for (int y = -50; y <= 50; y++)
    {
      for (int x = -50; x <= 50; x++)
      {
        if (x == 0 && y == 0) continue;
        int expected = (int) Math.round(Math.atan2(y, x) * 128 / Math.PI);
        // Masking with 255 wraps the difference around the circle, so an error of -1 reads 255 and
        // two steps either way pass.
        int error = (GameUtil.arcTangent(y, x) - expected) & 255;
        assertTrue(x + "," + y, error <= 2 || error >= 254);
      }
    }
    
    int[] sin = GameUtil.loadSinTable();
    // Entries are sines scaled by 65536, so a sine of 1 reads 65536, give or take 1.
    for (int i = 0; i < 256; i++) assertEquals(65536 * Math.sin(Math.PI * i / 128), sin[i], 1);
  }
}
