/*
 * Checks the table physics by placing balls by hand and running Update.calc_trajectories. It then
 * inspects each ball's time_tbl, the list of control points with position, velocity and time,
 * whose last used entry is at cur_contr_pt. The first test instead plays a whole practice shot
 * through Phone and compares the table before and after. Spin lives on the C singleton and is
 * reset before each test, and so is the local ball array. Most tests use this local array; the
 * replay test switches to the game's own balls.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TableTest {
   private static final long PX = 128L;
   /**
    * Balls that take part in calc_trajectories; unused slots stay inactive.
    */
   private Ball[] balls = new Ball[16];

   @BeforeClass
   public static void startGame() {
      Phone.start();
   }

   @Before
   public void emptyTable() {
      // Spin is shared on the singleton and the spin test changes it, so it is cleared here.
      C._instance.rotation_f_b = 0;
      C._instance.rotation_l_r = 0;
      for(int i = 0; i < 16; ++i) {
         balls[i] = new Ball(47L * PX, 138L * PX, 0L, 0L, 8);
         balls[i].active = false;
      }
   }

   // a ball on the table at (x, y) px, rolling with (dx, dy)
   private Ball put(int i, long x, long y, long dx, long dy) {
      Ball b = new Ball(x * PX, y * PX, dx, dy, 8);
      // Seeds the first control point with the starting state, so the trajectory begins where the
      // ball was put.
      b.time_tbl[0].x = b.x;
      b.time_tbl[0].y = b.y;
      b.time_tbl[0].dx = dx;
      b.time_tbl[0].dy = dy;
      balls[i] = b;
      return b;
   }

   private static ContrPt last(Ball b) {
      return b.time_tbl[b.cur_contr_pt];
   }

   @Test
   public void aPracticeShotFromTheKeysRollsTheBallsToTheResult() {
      Phone.newGame(0, -1);
      C c = C._instance;
      assertEquals(16, C.game_type);
      // Packs x and y into one long; y stays below 185 * 128 = 23680, which is under 100000, so
      // different positions give different keys.
      long[] before = new long[16];
      for(int i = 0; i < 16; ++i) {
         before[i] = c.balls[i].x * 100000L + c.balls[i].y;
      }
      Phone.key(Phone.FIRE);
      Phone.waitState(1);
      Phone.shoot(40);
      Phone.waitState(0);
      assertTrue("the shot lasts", Update.cur_time > 8000L);
      Phone.waitState(8);
      assertEquals("the cue ball hit the apex ball", 1, Update.first_hit_ball);
      int moved = 0;
      for(int i = 1; i < 16; ++i) {
         if(c.balls[i].x * 100000L + c.balls[i].y != before[i] || !c.balls[i].active) {
            ++moved;
         }
      }
      // At least 5 of the 15 object balls must have moved or fallen.
      assertTrue("the pyramid scattered", moved >= 5);
      // y falls toward the top of the table, so the cue ball ends above 100 px or has fallen.
      assertTrue("the cue ball went up the table", c.balls[0].y < 100L * PX || !c.balls[0].active);
      Phone.quitGame();
   }

   @Test
   public void aHeadOnHitPassesTheMotionOn() {
      // The cue ball rolls straight up at ball 1; their centres meet 10 px apart, at y 110.
      put(0, 47L, 138L, 0L, -800L);
      put(1, 47L, 100L, 0L, 0L);
      Update.calc_trajectories(balls);
      assertEquals(1, Update.first_hit_ball);
      ContrPt hit = balls[0].time_tbl[1];
      assertEquals("the striker stops at the contact", 0L, hit.dy);
      assertTrue(Math.abs(hit.y - 110L * PX) < 2L * PX);
      assertTrue("the ball goes on", balls[1].time_tbl[1].dy < -600L);
      // Ball 1 keeps to the line x = 47 px through to its last control point.
      assertEquals(47L * PX, last(balls[1]).x);
   }

   @Test
   public void anAngledHitSplitsTheMotion() {
      put(0, 47L, 138L, 0L, -800L);
      // Ball 1 sits 4 px right of the line, so the hit is off-centre.
      put(1, 51L, 100L, 0L, 0L);
      Update.calc_trajectories(balls);
      ContrPt a = balls[0].time_tbl[1];
      ContrPt b = balls[1].time_tbl[1];
      assertTrue("the striker goes off left", a.dx < 0L);
      assertTrue("the ball goes off right", b.dx > 0L && b.dy < 0L);
      // The dot product of the two velocities must be within 800 * 800 / 20 = 32000 of zero, which
      // is close to perpendicular.
      assertTrue("at right angles", Math.abs(a.dx * b.dx + a.dy * b.dy) < 800L * 800L / 20L);
   }

   @Test
   public void aCushionReflects() {
      // Moving fast to the right and slightly up from mid-table, so the ball reaches the right
      // cushion rather than a pocket.
      put(0, 47L, 60L, 600L, -120L);
      Update.calc_trajectories(balls);
      ContrPt p = balls[0].time_tbl[1];
      assertTrue(Update.balls_hit_board[0]);
      assertEquals(-1, balls[0].lose);
      // Three control points: the start, the cushion at index 1 and a final one.
      assertEquals(2, balls[0].cur_contr_pt);
      assertTrue("at the right cushion", p.x >= Update.MAX_X);
      assertTrue("back to the left, still up", p.dx < 0L && p.dy < 0L);
   }

   @Test
   public void aBallAtAPocketMouthFallsAndIsRecorded() {
      put(0, 47L, 138L, 0L, -200L);
      // Ball 3 runs diagonally into the top-left corner.
      put(3, 20L, 20L, -1000L, -1000L);
      // y 92 is about half of the 185 px table length, so ball 5 heads for the middle-left pocket.
      put(5, 60L, 92L, -800L, 0L);
      Update.calc_trajectories(balls);
      assertEquals("top-left", 0, Update.balls_in_loses[3]);
      assertEquals(0, balls[3].lose);
      assertEquals("middle-left", 1, Update.balls_in_loses[5]);
      assertEquals(-1, Update.balls_in_loses[0]);
      assertEquals(0L, last(balls[3]).dx);
   }

   @Test
   public void everyBallStopsAndTheReplayEndsWhereTheComputationDid() {
      C.game_type = 3;
      C._instance.make_piramid(15, false);
      balls = C._instance.balls;
      C._instance.cn = 0L;
      // A shot straight up the table with a speed derived from the key default; prepare_shoot must
      // run before calc_trajectories.
      C._instance.sn = -100L;
      C._instance.speed = 220 - C._instance.key_pos_y_def;
      C._instance.prepare_shoot();
      Update.calc_trajectories(balls);
      assertTrue(Update.cur_time > 0L && Update.cur_time < Update.MAX_TIME);
      for(int i = 0; i < 16; ++i) {
         ContrPt p = last(balls[i]);
         assertEquals("stopped", 0L, p.dx * p.dx + p.dy * p.dy);
         assertTrue(p.t <= Update.cur_time);
         // Replaying to the end time must put each ball exactly on its last control point.
         balls[i].update_at_time(Update.cur_time);
         assertEquals(p.x, balls[i].x);
         assertEquals(p.y, balls[i].y);
         if(balls[i].lose == -1) {
            // Balls still on the table lie inside the 94 by 185 px field.
            assertTrue("on the table", p.x > 0L && p.x < 94L * PX && p.y > 0L && p.y < 185L * PX);
         }
      }
   }

   @Test
   public void followAndDrawChangeWhereTheCueBallGoes() {
      long[] end = new long[3];
      for(int spin = -1; spin <= 1; ++spin) {
         // @Before runs only once per test, so the table is reset by hand for each spin, with -1,
         // 0 and 1 stored in end[0], end[1] and end[2].
         emptyTable();
         C._instance.rotation_f_b = spin;
         put(0, 47L, 138L, 0L, -800L);
         put(1, 47L, 100L, 0L, 0L);
         Update.calc_trajectories(balls);
         end[spin + 1] = last(balls[0]).y;
      }
      // The contact is at 110 px: draw ends back below 115, no spin stops within 2 px of it, and
      // follow passes ball 1's start at 100.
      assertTrue("draw comes back", end[0] > 115L * PX);
      assertTrue("plain stops", Math.abs(end[1] - 110L * PX) < 2L * PX);
      assertTrue("follow goes on", end[2] < 100L * PX);
   }
}
