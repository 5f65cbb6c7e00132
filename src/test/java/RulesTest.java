/*
 * Checks the scoring rules of several game types by putting C, Update and RulesAn into a known
 * state and then calling C.get_result. Only the first test plays a real shot through Phone. The
 * other tests set the game type with game(), fill in the shot's outcome with shot() and then read
 * the verdict from RulesAn and C. All of this state is static and shared, so each scenario must
 * call game() before its shots. Steps inside one test build on the previous step's scores and
 * balls.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
   /**
    * Positions are in units of PX per pixel, so 84 px is 84 * 128 = 10752.
    */
   private static final long PX = 128L;
   /**
    * The singleton game object, which every test changes directly.
    */
   private C c = C._instance;

   @BeforeClass
   public static void startGame() {
      // Runs once for the whole class, so every test shares one started game.
      Phone.start();
   }

   // a game of this type on the table, player 1 to shoot
   private void game(int type) {
      C.game_type = type;
      C.game_tourn_mode = false;
      C.game_help_mode = false;
      C.playing_with_cpu = false;
      c.init_new_game();
      // Set after init_new_game so the scenario always starts with the player at index 0.
      C.game_player_active = 0;
   }

   // the shot's outcome as the table leaves it: the first ball hit, then ball and pocket pairs that fell
   private void shot(int first_hit, int... fell) {
      // The outcome arrays are static and still hold the last shot, so all 16 slots are reset
      // first; -1 means no pocket.
      for(int i = 0; i < 16; ++i) {
         Update.balls_in_loses[i] = -1;
         Update.balls_hit_board[i] = false;
      }
      Update.first_hit_ball = first_hit;
      // Reads fell in pairs, so an odd count throws on fell[i + 1]; shot(2, 2, 0, 0, 5) puts ball
      // 2 in pocket 0 and the cue ball in pocket 5.
      for(int i = 0; i < fell.length; i += 2) {
         Update.balls_in_loses[fell[i]] = fell[i + 1];
         // Takes the ball off the table, as a real shot would.
         c.balls[fell[i]].active = false;
         c.balls[fell[i]].lose = fell[i + 1];
      }
      C.get_result();
   }

   /**
    * Sets the called ball and pocket; the pair (-1, -1) means no call.
    */
   private void call(int ball, int lose) {
      C.game_selectted_ball = ball;
      C.game_selectted_lose = lose;
   }

   @Test
   public void aPyramidBreakSetUpOnTheTableScoresThroughGetResult() {
      Phone.newGame(2, 0);
      assertEquals(3, C.game_type);
      // ball 1 below the top-right pocket, the cue ball under it in the house
      c.balls[1].x = 84L * PX;
      c.balls[1].y = 40L * PX;
      c.balls[0].x = 84L * PX;
      c.balls[0].y = 150L * PX;
      // Taken before the shot because the score goes to whoever shot, not to whoever is active
      // afterwards.
      int shooter = C.game_player_active;
      Phone.key(Phone.FIRE);
      // FIRE should move the game to state 1 for aiming; shoot(60) then strikes, and state 8 is
      // the result screen.
      Phone.waitState(1);
      Phone.shoot(60);
      Phone.waitState(8);
      assertEquals("ball 1 in the top-right pocket", 3, Update.balls_in_loses[1]);
      assertFalse(c.balls[1].active);
      assertEquals(1, RulesAn.points);
      assertFalse(RulesAn.change_player);
      assertFalse("the break is over", RulesAn.first_intern);
      assertEquals(1, shooter == 0 ? C.game_score_player1 : C.game_score_player2);
      Phone.quitGame();
   }

   @Test
   public void aWrongCallDoesNotScoreAndPassesTheTurnWithTheBallPutBack() {
      game(3);
      // Clears the break so that the calling rules apply.
      RulesAn.first_intern = false;
      call(2, 0);
      // Ball 2 was called for pocket 0 but fell in pocket 3.
      shot(2, 2, 3);
      assertFalse(RulesAn.foul);
      assertTrue(RulesAn.change_player);
      assertEquals(0, C.game_score_player1);

      // OK on the result, as the player presses it
      c.game_state = 8;
      c.keyPressed_Game(Phone.SOFT1);
      assertEquals(1, C.game_player_active);
      assertTrue("ball 2 is back", c.balls[2].active);
      // 47 px is 47 * 128 = 6016 units.
      assertEquals(47L * PX, c.balls[2].x);
      assertEquals(-1, c.balls[2].lose);
   }

   @Test
   public void aFoulCostsAPointAndTheCueBallIsPlacedAgain() {
      game(3);
      RulesAn.first_intern = false;
      call(2, 0);
      shot(2, 2, 0, 0, 5);
      assertTrue(RulesAn.foul);
      assertTrue(RulesAn.place_bitok);
      assertTrue(RulesAn.change_player);
      assertEquals(-1, C.game_score_player1);

      // No game() between these shots, so the second foul takes the score from -1 to -2.
      shot(-1);
      assertTrue("touching no ball", RulesAn.foul);
      assertEquals(-2, C.game_score_player1);

      // the small Russian pyramid counts the cue ball off a ball as a point
      game(5);
      RulesAn.first_intern = false;
      call(2, 0);
      // Same shot as before: called ball 2 plus the cue ball off it gives 2 points, and the player
      // keeps the turn.
      shot(2, 2, 0, 0, 5);
      assertFalse(RulesAn.foul);
      assertTrue(RulesAn.place_bitok);
      assertEquals(2, C.game_score_player1);
      assertFalse(RulesAn.change_player);
   }

   @Test
   public void theBreakFlagsAreClearedByTheBreak() {
      game(4);
      assertTrue(RulesAn.first_intern);
      call(-1, -1);
      // On the break, balls 3 and 7 both count without a call.
      shot(1, 3, 0, 7, 5);
      assertEquals("no call on the break", 2, RulesAn.points);
      assertFalse(RulesAn.first_intern);
      call(4, 1);
      shot(4, 4, 1, 9, 2);
      assertEquals("with the called ball, all count", 2, RulesAn.points);

      game(7);
      assertTrue(RulesAn.amer_first_hit);
      shot(1, 0, 2);
      assertFalse(RulesAn.amer_first_hit);
      assertEquals("the striker off a ball scores", 1, RulesAn.points);
      assertTrue(RulesAn.place_bitok);
   }

   @Test
   public void aGameIsWonByPointsOrByTheLastBall() {
      game(3);
      RulesAn.first_intern = false;
      // With 7 points already, this one ends the game.
      C.game_score_player1 = 7;
      call(5, 4);
      shot(5, 5, 4);
      assertTrue(C.game_win_player1);

      game(0);
      shot(2, 6, 1);
      assertTrue("ball 1 must be hit first", RulesAn.foul);
      assertFalse(C.game_win_player1 || C.game_win_player2);
      game(0);
      shot(1, 6, 1);
      assertTrue(C.game_win_player1);
   }

   @Test
   public void inEightBallTheEightHitFirstBeforeItsTurnIsAFoul() {
      game(11);
      RulesAn.player1_group = 0;
      RulesAn.player2_group = 1;
      // The 8 is not yet due, so hitting it first is a foul even though ball 2 falls.
      RulesAn.eightball_last_hit = false;
      shot(8, 2, 0);
      assertTrue(RulesAn.foul);
      assertTrue(RulesAn.change_player);
      assertEquals(0, C.game_score_player1);
   }

   @Test
   public void equalScoresWithNoBallLeftAreADraw() {
      game(6);
      for(int i = 2; i < 16; ++i) {
         c.balls[i].active = false;
      }
      C.game_score_player1 = 3;
      C.game_score_player2 = 4;
      // Ball 1 takes player 1 from 3 to 4, level with player 2, and no ball is left, so the game
      // is a draw.
      shot(1, 1, 2);
      assertTrue(C.game_dr);
      assertFalse(C.game_win_player1 || C.game_win_player2);
   }
}
