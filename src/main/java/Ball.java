/*
 * Holds one ball's position and velocity in 1/128 px and replays its shot path. A simulator fills
 * time_tbl with control points. update_at_time then rebuilds the state for any shot time from the
 * latest point at or before it, with the speed falling evenly to rest. Rendering draws one cell of
 * a shared sprite sheet, chosen by idx and animated.
 */
import javax.microedition.lcdui.Graphics;

public class Ball {
   public static final int MAX_CONTR_PT = 96;
   // velocities are 1/128 px per T_VEL units of the shot clock (game ms * 8)
   public static final long T_VEL = 256L;
   // rolling friction: the speed falls by 1 in FRICTION units of time
   public static final long FRICTION = 16L;
   public static final int SPRITE_W = 10;
   public static final int SPRITE_H = 11;
   public long x;
   public long y;
   public long dx;
   public long dy;
   public int idx;
   public boolean active = true;
   public boolean moving = false;
   public boolean animated = false;
   public int lose = -1;
   public ContrPt[] time_tbl = new ContrPt[MAX_CONTR_PT];
   public int cur_contr_pt = 0;

   public Ball(long x, long y, long dx, long dy, int idx) {
      this.x = x;
      this.y = y;
      this.dx = dx;
      this.dy = dy;
      this.idx = idx;
      for(int i = 0; i < MAX_CONTR_PT; ++i) {
         this.time_tbl[i] = new ContrPt();
      }
   }

   public static long speed(long dx, long dy) {
      return (long)Math.sqrt(dx * dx + dy * dy);
   }

   // position and velocity at shot time t: straight from the last control point, slowing down evenly
   public final void update_at_time(long t) {
      int i = this.cur_contr_pt;
      // Walks back from the newest point, so a t before the latest point still finds its segment;
      // index 0 is used even when its t is later.
      while(i > 0 && this.time_tbl[i].t > t) {
         --i;
      }

      ContrPt p = this.time_tbl[i];
      long v0 = speed(p.dx, p.dy);
      if(v0 == 0L) {
         this.x = p.x;
         this.y = p.y;
         this.dx = 0L;
         this.dy = 0L;
         return;
      }

      long t_stop = v0 * FRICTION;
      long tau = Math.min(t - p.t, t_stop);
      // The distance is v0*tau - tau²/(2*FRICTION), scaled to position units by div; e.g. v0 10
      // (dx 10, dy 0) at tau 160 = t_stop gives k 25600 and div 81920, so x moves 3 units.
      long k = 2L * FRICTION * v0 * tau - tau * tau;
      long div = 2L * FRICTION * v0 * T_VEL;
      this.x = p.x + p.dx * k / div;
      this.y = p.y + p.dy * k / div;
      this.dx = p.dx * (t_stop - tau) / t_stop;
      this.dy = p.dy * (t_stop - tau) / t_stop;
   }

   public final void render(Graphics g) {
      this.render_at_pt(this.x, this.y, g);
   }

   public final void render_shadow(Graphics g) {
      this.render_shadow_at_pt(this.x, this.y, g);
   }

   public final void render_at_pt(long x, long y, Graphics g) {
      int bx = (int)(x >> 7) + 12 - 5;
      int by = (int)(y >> 7) + 12 - 5;
      g.setClip(bx, by, SPRITE_W, SPRITE_W);
      // The column is chosen by animated and the row by idx, rows SPRITE_H apart; the 10 by 10
      // clip shows only that cell.
      g.drawImage(C._instance.balls_matrix_img, bx - (this.animated ? SPRITE_W : 0), by - this.idx * SPRITE_H, 0);
   }

   public final void render_shadow_at_pt(long x, long y, Graphics g) {
      int bx = (int)(x >> 7) + 12 - 5;
      int by = (int)(y >> 7) + 12 - 5 + 1;
      g.setClip(bx, by, SPRITE_W, SPRITE_W);
      g.drawImage(C._instance.img_ball_shadow, bx, by, 0);
   }
}
