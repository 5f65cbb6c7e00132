/*
 * Small helpers: record-store checks handed to C, resource reading, trigonometry in millionths of
 * a radian, wrapping and random numbers.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Utils {
   private static final Random rnd = new Random();

   public static boolean hasRS(String name) {
      return C.storeExists(name);
   }

   public static void deleteRS(String name) {
      C.storeDelete(name);
   }

   public static DataInputStream getFile(String name) throws IOException {
      InputStream is = Utils.class.getResourceAsStream(name);
      // A missing resource becomes an IOException that names it.
      if(is == null) {
         throw new IOException(name);
      }
      return new DataInputStream(is);
   }

   public static byte[] readByteArray(DataInputStream dis, int n) throws IOException {
      byte[] b = new byte[n];
      // readFully fails with an EOFException when fewer than n bytes remain.
      dis.readFully(b);
      return b;
   }

   public static short[] readShortArray(DataInputStream dis, int n) throws IOException {
      short[] s = new short[n];
      for(int i = 0; i < n; ++i) {
         s[i] = dis.readShort();
      }
      return s;
   }

   // degrees to radians * 1000000
   public static long D2Rad(int deg) {
      // D2Rad(90) = 90 * 3141592 / 180 = 1570796.
      return deg * 3141592L / 180L;
   }

   // n * sin(a), a in radians * 1000000
   public static long sinMulN(long a, long n) {
      return (long)(n * Math.sin(a / 1000000.0));
   }

   public static void setClip(Graphics g, int[] rect) {
      g.setClip(rect[0], rect[1], rect[2], rect[3]);
   }

   public static int cutPeriods(int i, int n) {
      // Wraps negatives too: cutPeriods(-1, 5) is (-1 % 5 + 5) % 5 = 4.
      return (i % n + n) % n;
   }

   // 0..n inclusive
   public static int rndInt(int n) {
      // n must be 0 or more; rndInt(0) is always 0.
      return rnd.nextInt(n + 1);
   }
}
