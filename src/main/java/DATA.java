public interface DATA {
   /**
    * These are scene numbers as C.scene holds them; the tests wait on them.
    */
   int SCENE_SETTINGS = 12;
   int SCENE_HIGHSCORES = 3;
   // a colour per ball idx 0-8, then at idx + 9 the striped balls' colour
   int[] color_tbl = new int[]{
      0xF0C800, 0x2048D0, 0xD02020, 0x7830A0, 0xF07810, 0x209040, 0x902828, 0x202020, 0xF0F0E0,
      0xFFE870, 0x70A0FF, 0xFF7878, 0xC080F0, 0xFFB060, 0x70E090, 0xE07070, 0x808080, 0xFFFFFF};
}
