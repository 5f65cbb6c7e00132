import org.microemu.app.Headless;

// Starts the game's MIDlet once per test JVM in MicroEmulator's headless mode and presses its keys.
public class Phone {
   public static final int UP = C.KEY_UP_ARROW;
   public static final int DOWN = C.KEY_DOWN_ARROW;
   public static final int LEFT = C.KEY_LEFT_ARROW;
   public static final int RIGHT = C.KEY_RIGHT_ARROW;
   public static final int FIRE = C.KEY_SOFTKEY3;
   public static final int SOFT1 = C.KEY_SOFTKEY1;
   public static final int SOFT2 = C.KEY_SOFTKEY2;

   private static boolean started = false;

   /**
    * The MIDlet starts once per JVM, shared by all test classes.
    */
   public static synchronized C start() {
      if(!started) {
         started = true;
         // C's static init reads it, as the emulator's own class loader would set it
         System.setProperty("microedition.profiles", "MIDP-2.0");
         // The system class loader lets the tests read the same C statics the game uses.
         Headless.main(new String[]{"--usesystemclassloader", "M"});
         waitFor("the sound question", new Cond() { public boolean ok() { return C._instance != null && C._instance.scene == 20; } });
         // SOFT1 answers yes; MenusTest expects the sound on.
         key(SOFT1);
         waitScene(1);
      }
      return C._instance;
   }

   public interface Cond {
      boolean ok();
   }

   public static void waitFor(String what, Cond c) {
      // Polls every 20 ms for up to 20 s.
      long end = System.currentTimeMillis() + 20000L;
      while(!c.ok()) {
         if(System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what);
         }
         sleep(20L);
      }
   }

   public static void waitScene(final int scene) {
      waitFor("scene " + scene, new Cond() { public boolean ok() { return C._instance.scene == scene; } });
   }

   public static void waitState(final int state) {
      waitFor("game state " + state, new Cond() { public boolean ok() { return C._instance.scene == 2 && C._instance.game_state == state; } });
   }

   public static void sleep(long ms) {
      try {
         Thread.sleep(ms);
      } catch (InterruptedException e) {
      }
   }

   // a key pressed and released, then a few frames for the scene it asks for
   public static void key(int code) {
      C._instance.keyPressed(code);
      // The sleeps let the game's thread see the press and the release in separate frames.
      sleep(30L);
      C._instance.keyReleased(code);
      sleep(120L);
   }

   public static void keys(int... codes) {
      for(int i = 0; i < codes.length; ++i) {
         key(codes[i]);
      }
   }

   public interface Item {
      int get();
   }

   // down through a menu until its cursor stands on the item, then fire
   public static void choose(Item cursor, int item) {
      // After at most 10 presses it fires anyway, and the caller's next wait times out.
      for(int i = 0; i < 10 && cursor.get() != item; ++i) {
         key(DOWN);
      }
      key(FIRE);
   }

   public static final String GLYPHS = "0123456789-.ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

   // glyph numbers of font 0 as a string
   public static String text(byte[] b, int from, int to) {
      StringBuffer sb = new StringBuffer();
      for(int i = from; i < to; ++i) {
         // A negative byte is a space; any other byte indexes GLYPHS.
         sb.append(b[i] < 0 ? ' ' : GLYPHS.charAt(b[i]));
      }
      return sb.toString();
   }

   // New game, then a mode (Two players, Vs phone, Tournament) and a game of scene 15, to the cue ball's placing
   public static void newGame(int mode, int game) {
      choose(() -> C.m_MM_iActiveItem, 0);
      waitScene(11);
      choose(() -> C.m_Game_Type_iActiveItem, mode);
      // Modes 0 and 1 go straight to the table and ignore game.
      if(mode > 1) {
         waitScene(15);
         choose(() -> C.m_Game_Type_M_R_iActiveItem, game);
      }
      waitState(5);
   }

   // from aiming: fire to the spin, then fire held until the cue is pulled back by pull px, and let go
   public static void shoot(final int pull) {
      final C c = C._instance;
      key(FIRE);
      waitState(2);
      c.keyPressed(FIRE);
      // The pull is measured from key_pos_y_def while FIRE is held.
      waitFor("the cue pulled back", () -> c.key_pos_y - c.key_pos_y_def > pull);
      c.keyReleased(FIRE);
   }

   // the pause menu's yes, back to the main menu
   public static void quitGame() {
      // SOFT2 opens the pause menu and SOFT1 answers yes.
      keys(SOFT2, SOFT1);
      waitScene(1);
   }
}
