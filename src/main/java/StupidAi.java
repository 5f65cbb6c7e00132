/**
 * Picks a ball and pocket (ball, lose) and leaves the shot's velocity in vx and vy.
 */
public class StupidAi {
   public static int ball = -1;
   public static int lose = 0;
   public static long vx = 0L;
   public static long vy = 0L;
   // where the phone sends a ball for each pocket: its mouth on the line of the ball centres, px
   private static final int[] lose_x = new int[]{5, 5, 5, 89, 89, 89};
   private static final int[] lose_y = new int[]{5, 92, 180, 5, 92, 180};
   // how far its aim may miss by difficulty, tenths of a degree
   private static final int[] aim_error = new int[]{50, 20, 4};
   // how far past the pocket the ball is sent, 1/128 px
   private static final long MARGIN = 2560L;

   public static void do_something(Ball[] balls) {
      Ball cue = balls[RulesAn.bitok_idx];
      long best = Long.MAX_VALUE;
      long aim_x = 0L;
      long aim_y = 0L;
      long v0 = 0L;
      ball = -1;
      lose = 0;
      for(int i = 1; i < 16; ++i) {
         if(!balls[i].active || !may_play(balls, i)) {
            continue;
         }

         for(int l = 0; l < 6; ++l) {
            long px = lose_x[l] << 7;
            long py = lose_y[l] << 7;
            long bx = balls[i].x;
            long by = balls[i].y;
            long dbp = Ball.speed(px - bx, py - by);
            // the contact point: the cue ball there sends the ball to the pocket
            long gx = bx - (px - bx) * Update.BALL_D / dbp;
            long gy = by - (py - by) * Update.BALL_D / dbp;
            long dcg = Math.max(1L, Ball.speed(gx - cue.x, gy - cue.y));
            // cos of the cut angle * 1000
            long cos = ((gx - cue.x) * (px - bx) + (gy - cue.y) * (py - by)) / dcg * 1000L / dbp;
            // A cos below 0.2 is a cut beyond about 78 degrees, and it is not tried.
            if(cos < 200L) {
               continue;
            }

            // A longer way or a thinner cut costs more. A blocked way is kept only at ten times
            // the cost.
            long cost = (dcg + dbp) * 1000000L / (cos * cos);
            if(blocked(balls, i, cue.x, cue.y, gx, gy) || blocked(balls, i, bx, by, px, py)) {
               cost *= 10L;
            }

            if(cost < best) {
               best = cost;
               ball = i;
               lose = l;
               aim_x = gx - cue.x;
               aim_y = gy - cue.y;
               // the speed that rolls the ball past the pocket, then the cue ball's on its way there
               long vb = (long)Math.sqrt(2L * Ball.T_VEL * (dbp + MARGIN) / Ball.FRICTION) * 1000L / cos;
               // Speeds add as squares, so the cue ball still has vb on reaching the contact point
               // after rolling dcg.
               v0 = (long)Math.sqrt(vb * vb + 2L * Ball.T_VEL * dcg / Ball.FRICTION);
            }
         }
      }

      if(ball == -1) {
         // no pocket in reach: straight at the first ball it may play, full strength
         for(int i = 15; i >= 1; --i) {
            if(balls[i].active && (ball == -1 || may_play(balls, i))) {
               ball = i;
            }
         }
         aim_x = balls[ball].x - cue.x;
         aim_y = balls[ball].y - cue.y;
         v0 = C.game_max_speed << 7;
      }

      // on C's scale of cn, sn: full strength is 10 * game_max_speed; the aim misses by up to aim_error
      double v = Math.min(v0 * 10L >> 7, 10L * C.game_max_speed) / Math.max(1.0, Math.sqrt(aim_x * aim_x + aim_y * aim_y));
      int err = aim_error[C.m_bGameDifficulty];
      // rndInt(2 * err) - err spans -err to +err. At difficulty 2 that is within 0.4 degrees.
      double a = Math.toRadians((Utils.rndInt(2 * err) - err) / 10.0);
      vx = cn_scale((aim_x * Math.cos(a) - aim_y * Math.sin(a)) * v);
      vy = cn_scale((aim_x * Math.sin(a) + aim_y * Math.cos(a)) * v);
   }

   // the whole number that C's 10 % more (vx * 110 / 100) turns nearest to 1.1 * t
   private static long cn_scale(double t) {
      // For t = 10.4, k = 10 gives 11 and 11 gives 12. 1.1 * t is 11.44, so the answer is 10.
      long k = (long)Math.floor(t);
      return Math.abs(k * 110L / 100L - 1.1 * t) <= Math.abs((k + 1L) * 110L / 100L - 1.1 * t) ? k : k + 1L;
   }

   // the balls the game lets it play
   private static boolean may_play(Ball[] balls, int i) {
      // Types 0, 10 and 13 require the lowest ball on the table. Type 11 follows EightBall's
      // groups.
      switch(C.game_type) {
      case 0:
      case 10:
      case 13:
         for(int k = 1; k < i; ++k) {
            if(balls[k].active) {
               return false;
            }
         }
         return true;
      case 11:
         int my = C.game_player_active == 0 ? RulesAn.player1_group : RulesAn.player2_group;
         if(RulesAn.eightball_last_hit) {
            return i == 8;
         }
         return i != 8 && (my == -1 || (i < 8 ? 0 : 1) == my);
      default:
         return true;
      }
   }

   // another ball lies across the way from (x1, y1) to (x2, y2)
   private static boolean blocked(Ball[] balls, int target, long x1, long y1, long x2, long y2) {
      long wx = x2 - x1;
      long wy = y2 - y1;
      long w2 = Math.max(1L, wx * wx + wy * wy);
      for(int k = 1; k < 16; ++k) {
         if(k == target || !balls[k].active) {
            continue;
         }
         // k_t is the projection of ball k onto the way, clamped to the segment and scaled by w2.
         // A ball closer than one diameter to that nearest point blocks.
         long k_t = Math.max(0L, Math.min(w2, (balls[k].x - x1) * wx + (balls[k].y - y1) * wy));
         long cx = x1 + wx * k_t / w2 - balls[k].x;
         long cy = y1 + wy * k_t / w2 - balls[k].y;
         if(cx * cx + cy * cy < Update.BALL_D * Update.BALL_D) {
            return true;
         }
      }
      return false;
   }
}
