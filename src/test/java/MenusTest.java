/*
 * Checks the menus through key presses in the emulator: the start-up path to the main menu, that
 * changed settings are stored so loadSettings reads them back, and that the name editor's last
 * cell removes a letter.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest {
   @BeforeClass
   public static void startGame() {
      Phone.start();
   }

   /**
    * The player's name as text, from its glyph bytes.
    */
   private static String name() {
      return Phone.text(C.ArrPlayerName, 0, C.PlayerName_length);
   }

   private static void openSettings() {
      Phone.choose(() -> C.m_MM_iActiveItem, 1);
      Phone.waitScene(DATA.SCENE_SETTINGS);
   }

   private static void openSetting(int item, int scene) {
      Phone.choose(() -> C.m_Set_iActiveItem, item);
      Phone.waitScene(scene);
   }

   @Test
   public void startsThroughLogoLoadingAndSoundQuestionToTheMainMenu() {
      assertTrue("sound on, answered yes", Snd._bEnabled);
      assertEquals(1, C._instance.scene);
      int first = C.m_arrItemText_noSave[0];
      assertEquals("New game", Phone.text(C._Texts, C._TextIndexes[first], C._TextIndexes[first + 1]));
      assertEquals("the default name", "Player", name());
   }

   @Test
   public void settingsAreKeptInTheRecordStore() {
      openSettings();
      openSetting(0, 8);
      String before = name();
      // Ten ups, then right and fire, pick a cell; the assertion expects it to add B to the name.
      for(int i = 0; i < 10; ++i) {
         Phone.key(Phone.UP);
      }
      Phone.keys(Phone.RIGHT, Phone.FIRE, Phone.SOFT2);
      Phone.waitScene(DATA.SCENE_SETTINGS);
      openSetting(1, 9);
      // Each remaining setting moves down one or two places and confirms with SOFT1, returning to
      // the settings scene.
      Phone.keys(Phone.DOWN, Phone.SOFT1);
      Phone.waitScene(DATA.SCENE_SETTINGS);
      openSetting(2, 10);
      Phone.keys(Phone.DOWN, Phone.SOFT1);
      Phone.waitScene(DATA.SCENE_SETTINGS);
      openSetting(3, 18);
      Phone.keys(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
      Phone.waitScene(DATA.SCENE_SETTINGS);
      Phone.key(Phone.SOFT2);
      Phone.waitScene(1);

      // as the next start reads them
      C.m_bGameDifficulty = 1;
      Snd._bEnabled = true;
      C.m_bTableColor = 0;
      C.PlayerName_length = 0;
      C._instance.loadSettings();
      assertEquals("Hard", 2, C.m_bGameDifficulty);
      assertFalse("sound off", Snd._bEnabled);
      assertEquals("red", 2, C.m_bTableColor);
      assertEquals(before + "B", name());
   }

   @Test
   public void theLastCellOfTheLetterMatrixErases() {
      openSettings();
      openSetting(0, 8);
      String before = name();
      // Ten downs reach the matrix's last cell; firing it drops the name's final letter.
      for(int i = 0; i < 10; ++i) {
         Phone.key(Phone.DOWN);
      }
      Phone.keys(Phone.FIRE, Phone.SOFT2);
      Phone.waitScene(DATA.SCENE_SETTINGS);
      Phone.key(Phone.SOFT2);
      Phone.waitScene(1);
      assertEquals(before.substring(0, before.length() - 1), name());
   }
}
