/*
 * Drives the running game in the emulator to check the phone player: one test follows its turn
 * through the game states, the other leaves one ball and the cue ball and checks that the computed
 * shot pockets the called ball.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class AiTest {
   private static final long PX = 128L;

   @BeforeClass
   public static void startGame() {
      Phone.start();
   }

   @Test
   public void thePhoneTakesItsTurnThroughInitGameStateToItsShot() {
      final C c = C._instance;
      // a practice game first: its mode must not stay on into the next game
      Phone.newGame(0, -1);
      Phone.quitGame();
      Phone.newGame(3, 3);
      assertTrue(C.playing_with_cpu);
      // the phone's turn: it places nothing and aims by itself
      C.game_player_active = 1;
      Phone.waitState(10);
      assertTrue(c.balls[StupidAi.ball].active);
      // C scales the aim by 110 / 100, so cn and sn must equal StupidAi's vx and vy after that
      // scaling.
      assertEquals(StupidAi.vx * 110L / 100L, c.cn);
      assertEquals(StupidAi.vy * 110L / 100L, c.sn);
      assertTrue("it shoots up the table at the pyramid", c.sn < 0L);
      Phone.waitFor("the phone's shot", () -> c.game_state == 0 || c.game_state == 8);
      Phone.waitState(8);
      assertTrue(Update.cur_time > 0L);
      Phone.quitGame();
   }

   @Test
   public void onAStraightShotItsAimSendsTheCalledBallIntoTheCalledPocket() {
      C c = C._instance;
      C.game_type = 5;
      C.game_help_mode = false;
      C.game_tourn_mode = false;
      C.playing_with_cpu = true;
      C.m_bGameDifficulty = 2;
      c.init_new_game();
      // Not a break shot, and only ball 1 stays on the table.
      RulesAn.first_intern = false;
      for(int i = 2; i < 16; ++i) {
         c.balls[i].active = false;
      }
      c.balls[1].x = 14L * PX;
      c.balls[1].y = 22L * PX;
      c.balls[0].x = 32L * PX;
      c.balls[0].y = 52L * PX;
      C.game_player_active = 1;
      c.init_game_state();
      assertEquals(10, c.game_state);
      assertEquals(1, C.game_selectted_ball);
      assertEquals("the top-left pocket", 0, C.game_selectted_lose);

      c.speed = 220 - c.key_pos_y_def;
      c.prepare_shoot();
      // Runs the simulation straight away so the pockets can be read without waiting for playback.
      Update.calc_trajectories(c.balls);
      assertEquals(0, Update.balls_in_loses[1]);
      assertEquals("the cue ball stays", -1, Update.balls_in_loses[0]);
   }
}
