/**
 * Simulates a whole shot in advance: from each ball's time_tbl[0] it advances every moving ball in
 * STEP units of shot time until none moves or MAX_TIME is reached, handling stops, pockets,
 * cushion bounces and collisions. Each change of motion is written to the ball's table by
 * add_contr_pt, because Ball.update_at_time recomputes the path from the latest control point and
 * would otherwise lose the change on the next step. The shot's results stay in the statics: each
 * ball's pocket, the first ball that ball 0 touched, cushion contacts and cur_time.
 */
public class Update {
   /**
    * Diameter of 10 px in 1/128 px units; MIN_XY, MAX_X and MAX_Y bound a centre at 5, 89 and 180
    * px.
    */
   public static final long BALL_D = 1280L;
   public static final long MIN_XY = 640L;
   public static final long MAX_X = 11392L;
   public static final long MAX_Y = 23040L;
   // a pocket's mouth: px along a rail from a corner, and either side of the middle
   public static final int MOUTH_CORNER = 12;
   public static final int MOUTH_MIDDLE = 8;
   public static final long STEP = 16L;
   public static final long MAX_TIME = 8000L * 30L;
   public static long cur_time = 0L;
   public static int[] balls_in_loses = new int[16];
   // of this shot: the first ball the striker touched (-1 none), and the balls that reached a cushion
   public static int first_hit_ball = -1;
   public static boolean[] balls_hit_board = new boolean[16];

   public static void calc_trajectories(Ball[] balls) {
      int rot_f_b = C._instance.rotation_f_b;
      int rot_l_r = C._instance.rotation_l_r;
      boolean first_board = true;
      first_hit_ball = -1;
      cur_time = 0L;
      for(int i = 0; i < 16; ++i) {
         Ball b = balls[i];
         balls_in_loses[i] = -1;
         balls_hit_board[i] = false;
         b.cur_contr_pt = 0;
         b.x = b.time_tbl[0].x;
         b.y = b.time_tbl[0].y;
         b.dx = b.time_tbl[0].dx;
         b.dy = b.time_tbl[0].dy;
         b.moving = b.active && (b.dx != 0L || b.dy != 0L);
      }

      boolean any = true;
      for(long t = STEP; any && t < MAX_TIME; t += STEP) {
         any = false;
         for(int i = 0; i < 16; ++i) {
            Ball b = balls[i];
            if(!b.active || !b.moving) {
               continue;
            }

            b.update_at_time(t);
            // Recorded at the exact stop time worked out from the segment, not at t, so playback
            // puts the ball to rest where the formula does.
            if(b.dx == 0L && b.dy == 0L) {
               ContrPt p = b.time_tbl[b.cur_contr_pt];
               long t_stop = p.t + Ball.speed(p.dx, p.dy) * Ball.FRICTION;
               add_contr_pt(b, t_stop);
               b.moving = false;
               cur_time = Math.max(cur_time, t_stop);
               continue;
            }

            // Only outward motion counts, so a ball that already bounced but is still past the
            // line is not reflected again on the next step.
            if(b.x < MIN_XY && b.dx < 0L || b.x > MAX_X && b.dx > 0L || b.y < MIN_XY && b.dy < 0L || b.y > MAX_Y && b.dy > 0L) {
               int lose = get_lose(b);
               if(lose != -1) {
                  b.lose = lose;
                  balls_in_loses[i] = lose;
                  b.dx = 0L;
                  b.dy = 0L;
                  b.moving = false;
                  add_contr_pt(b, t);
                  cur_time = Math.max(cur_time, t);
                  continue;
               }

               balls_hit_board[i] = true;
               if(b.x < MIN_XY && b.dx < 0L || b.x > MAX_X && b.dx > 0L) {
                  // The normal component reverses at 80% and the other keeps 95%; a ball past both
                  // lines is treated as hitting the side cushion.
                  b.dx = -b.dx * 8L / 10L;
                  b.dy = b.dy * 95L / 100L;
               } else {
                  b.dy = -b.dy * 8L / 10L;
                  b.dx = b.dx * 95L / 100L;
               }

               if(i == 0 && first_board && rot_l_r != 0) {
                  // side spin turns the angle off the first cushion
                  long ndx = (b.dx * 97L - rot_l_r * b.dy * 24L) / 100L;
                  b.dy = (b.dy * 97L + rot_l_r * b.dx * 24L) / 100L;
                  b.dx = ndx;
               }

               if(i == 0) {
                  first_board = false;
               }

               add_contr_pt(b, t);
            }

            any = true;
         }

         for(int i = 0; i < 16; ++i) {
            Ball a = balls[i];
            if(!a.active || a.lose != -1) {
               continue;
            }

            for(int j = i + 1; j < 16; ++j) {
               Ball b = balls[j];
               if(!b.active || b.lose != -1 || !a.moving && !b.moving) {
                  continue;
               }

               long ddx = b.x - a.x;
               long ddy = b.y - a.y;
               long d2 = ddx * ddx + ddy * ddy;
               // the normal components of the velocities exchange (equal masses)
               long p = (a.dx - b.dx) * ddx + (a.dy - b.dy) * ddy;
               // Only pairs that overlap and are closing in count; p > 0 also means w2 below
               // cannot be zero.
               if(d2 >= BALL_D * BALL_D || d2 == 0L || p <= 0L) {
                  continue;
               }

               // back to the moment they touched, for the line of centres there
               long wx = b.dx - a.dx;
               long wy = b.dy - a.dy;
               long w2 = wx * wx + wy * wy;
               double pw = ddx * wx + ddy * wy;
               // back solves |d - w*back|² = BALL_D² for its larger root, the moment the centres
               // were one diameter apart.
               double back = (pw + Math.sqrt(pw * pw + (double)w2 * (BALL_D * BALL_D - d2))) / w2;
               ddx -= (long)(wx * back);
               ddy -= (long)(wy * back);
               d2 = ddx * ddx + ddy * ddy;
               p = (a.dx - b.dx) * ddx + (a.dy - b.dy) * ddy;
               // q is the relative velocity's projection on the line of centres; a gives it up and
               // b takes it.
               long qx = p * ddx / d2;
               long qy = p * ddy / d2;
               a.dx -= qx;
               a.dy -= qy;
               b.dx += qx;
               b.dy += qy;
               if(i == 0 && first_hit_ball == -1) {
                  first_hit_ball = j;
                  // follow (1) keeps the striker going on, draw (-1) brings it back
                  a.dx += rot_f_b * qx / 2L;
                  a.dy += rot_f_b * qy / 2L;
               }

               a.moving = true;
               b.moving = true;
               add_contr_pt(a, t);
               add_contr_pt(b, t);
               any = true;
            }
         }
      }
   }

   private static void add_contr_pt(Ball b, long t) {
      // When the table is full the last slot is overwritten, keeping the newest change at the cost
      // of the one before it.
      if(b.cur_contr_pt < Ball.MAX_CONTR_PT - 1) {
         ++b.cur_contr_pt;
      }

      ContrPt p = b.time_tbl[b.cur_contr_pt];
      p.x = b.x;
      p.y = b.y;
      p.dx = b.dx;
      p.dy = b.dy;
      p.t = t;
   }

   // the pocket whose mouth the ball crosses its cushion line in, or -1
   private static int get_lose(Ball b) {
      int px = (int)(b.x >> 7);
      int py = (int)(b.y >> 7);
      // Pockets 0-2 are the left half's top, middle and bottom, 3-5 the right half's; e.g. past
      // MAX_X at py 90, |90 - 92| < 8 gives 4.
      int side = px < 47 ? 0 : 3;
      if(b.x < MIN_XY || b.x > MAX_X) {
         if(py < MOUTH_CORNER) {
            return side;
         }

         if(py > 185 - MOUTH_CORNER) {
            return side + 2;
         }

         if(Math.abs(py - 92) < MOUTH_MIDDLE) {
            return side + 1;
         }
      } else if(px < MOUTH_CORNER || px > 94 - MOUTH_CORNER) {
         return py < 92 ? side : side + 2;
      }

      return -1;
   }
}
