/**
 * Packed 0xRRGGBB colour constants, read by name wherever drawing needs a fixed colour.
 */
public class Pal {
   public static final int clWhite = 0xFFFFFF;
   public static final int clBackGroundLight = 0x183060;
   public static final int clBackGroundLightFrame = 0x6080C0;
   public static final int clMenuCursor = 0x3060B0;
   public static final int clCursorYellow = 0xFFE000;
}
