/**
 * Each public method judges a finished shot from Update's results. It sets foul, change_player and
 * points, and changes the scores and win flags in C.
 */
public class RulesAn {
   public static final int WIN_POINTS = 8;
   public static final int WIN_POINTS_CRIBBAGE = 5;
   public static final int WIN_POINTS_NUMBERS = 61;
   public static final int NO_LIMIT = 1000;
   public static boolean foul = false;
   public static boolean change_player = false;
   public static boolean place_bitok = false;
   public static int points = 0;
   public static int bitok_idx = 0;
   public static boolean first_intern = true;
   public static boolean amer_first_hit = false;
   public static boolean eightball_last_hit = false;
   // eight-ball: 0 solids, 1 stripes, -1 not yet chosen
   public static int player1_group = -1;
   public static int player2_group = -1;

   // clears the result of the last shot; returns how many object balls fell in this one
   private static int begin() {
      foul = false;
      change_player = false;
      points = 0;
      // A fallen cue ball must be placed before the next shot.
      place_bitok = fell(bitok_idx);
      int n = 0;
      // The object balls are 1 to 15.
      for(int i = 1; i < 16; ++i) {
         if(fell(i)) {
            ++n;
         }
      }
      return n;
   }

   private static boolean fell(int i) {
      return Update.balls_in_loses[i] != -1;
   }

   private static boolean no_hit() {
      return Update.first_hit_ball == -1;
   }

   // the called ball went into the called pocket
   private static boolean called() {
      return C.game_selectted_ball > 0 && Update.balls_in_loses[C.game_selectted_ball] == C.game_selectted_lose;
   }

   // the lowest numbered ball on the table when the shot began
   private static int lowest() {
      for(int i = 1; i < 16; ++i) {
         if(C._instance.balls[i].active || fell(i)) {
            return i;
         }
      }
      return -1;
   }

   private static int sum_numbers() {
      int sum = 0;
      for(int i = 1; i < 16; ++i) {
         if(fell(i)) {
            sum += i;
         }
      }
      return sum;
   }

   // the balls still in play once the fallen ones of a lost turn are put back
   private static int balls_left() {
      int n = 0;
      // Game types 7, 10 and 11 leave the fallen balls down on a lost turn.
      boolean put_back = change_player && C.game_type != 7 && C.game_type != 10 && C.game_type != 11;
      for(int i = 1; i < 16; ++i) {
         if(C._instance.balls[i].active || put_back && fell(i)) {
            ++n;
         }
      }
      return n;
   }

   // the shooter scores p (a foul's penalty below 0); a foul or nothing scored passes the turn
   private static void finish(int p, int limit) {
      points = p;
      // A foul, or a shot that scores 0 or less, passes the turn.
      change_player = foul || p <= 0;
      if(C.game_player_active == 0) {
         C.game_score_player1 += p;
      } else {
         C.game_score_player2 += p;
      }

      // Player 1 is checked first, so if both reach the limit player 1 wins.
      if(C.game_score_player1 >= limit) {
         C.game_win_player1 = true;
      } else if(C.game_score_player2 >= limit) {
         C.game_win_player2 = true;
      } else if(balls_left() == 0) {
         end_by_score();
      }
   }

   private static void end_by_score() {
      if(C.game_score_player1 > C.game_score_player2) {
         C.game_win_player1 = true;
      } else if(C.game_score_player2 > C.game_score_player1) {
         C.game_win_player2 = true;
      } else {
         C.game_dr = true;
      }
   }

   private static void win(boolean shooter) {
      // shooter true makes the active player win; false makes the other player win.
      if(shooter == (C.game_player_active == 0)) {
         C.game_win_player1 = true;
      } else {
         C.game_win_player2 = true;
      }
   }

   // six-ball, nine-ball: the lowest ball first; the last ball pocketed legally wins
   private static void lowest_first(int last) {
      int low = lowest();
      int n = begin();
      // No hit leaves first_hit_ball at -1, which never equals a ball number, so it is a foul.
      foul = place_bitok || Update.first_hit_ball != low;
      // NO_LIMIT means these games end only by the last ball or an empty table.
      finish(foul ? 0 : n, NO_LIMIT);
      if(!foul && fell(last)) {
         win(true);
      }
   }

   // call shot: the called ball in the called pocket scores, with all that fell when all_count
   private static void call_shot(boolean all_count, int n) {
      foul = place_bitok || no_hit();
      // A foul costs 1 point. A called ball scores n when all_count, otherwise 1. A miss scores 0.
      finish(foul ? -1 : called() ? (all_count ? n : 1) : 0, WIN_POINTS);
   }

   // the Russian pyramids' break: no call, every ball pocketed scores
   private static boolean pyramid_break(int n) {
      // Only the first shot judged after first_intern is set counts as the break.
      if(!first_intern) {
         return false;
      }
      first_intern = false;
      foul = place_bitok || no_hit();
      finish(foul ? -1 : n, WIN_POINTS);
      return true;
   }

   public static void help_mode() {
      int n = begin();
      points = n;
      C.game_score_player1 += n;
      if(balls_left() == 0) {
         C.game_win_player1 = true;
      }
   }

   public static void SixBall() {
      lowest_first(6);
   }

   public static void NineBall() {
      lowest_first(9);
   }

   public static void Gonolulu() {
      begin();
      foul = place_bitok || no_hit();
      // The called ball must also have touched a cushion before it fell.
      finish(!foul && called() && Update.balls_hit_board[C.game_selectted_ball] ? 1 : 0, WIN_POINTS);
   }

   public static void Pyramid() {
      int n = begin();
      if(!pyramid_break(n)) {
         call_shot(false, n);
      }
   }

   public static void InternationalPyramid() {
      int n = begin();
      if(!pyramid_break(n)) {
         call_shot(true, n);
      }
   }

   // the cue ball falling after a hit is a point, not a foul
   public static void SmallRussianPyramid() {
      int n = begin();
      foul = no_hit();
      // The first shot counts every fallen ball; later shots count only the called one.
      int p = first_intern ? n : called() ? 1 : 0;
      first_intern = false;
      finish(foul ? -1 : p + (place_bitok ? 1 : 0), WIN_POINTS);
   }

   public static void MoscowPyramid() {
      int n = begin();
      foul = place_bitok || no_hit();
      finish(foul ? -1 : n, WIN_POINTS);
   }

   // every ball pocketed scores, the striker falling after a hit too
   public static void Americanca() {
      int n = begin();
      amer_first_hit = false;
      foul = no_hit();
      finish(foul ? -1 : n + (place_bitok ? 1 : 0), WIN_POINTS);
   }

   // cribbage: a pair adding up to 15 scores when its second ball falls, the 15 alone
   public static void Kiribidg() {
      begin();
      foul = place_bitok || no_hit();
      int p = fell(15) ? 1 : 0;
      for(int i = 1; i <= 7; ++i) {
         // The pair (i, 15 - i) scores once both are off the table and one of them fell now. With
         // 6 down earlier and 9 falling now, the pair scores 1.
         if((fell(i) || fell(15 - i)) && !C._instance.balls[i].active && !C._instance.balls[15 - i].active) {
            ++p;
         }
      }
      finish(foul ? 0 : p, WIN_POINTS_CRIBBAGE);
   }

   public static void continious_pool() {
      call_shot(false, begin());
   }

   public static void StraightPool() {
      call_shot(true, begin());
   }

   public static void EightBall() {
      int n = begin();
      boolean p1 = C.game_player_active == 0;
      int my = p1 ? player1_group : player2_group;
      int first = Update.first_hit_ball;
      // On the 8, the first hit must be the 8. With a group chosen, hitting the 8 or the other
      // group first is a foul. An open table allows any first hit.
      foul = place_bitok || no_hit() || (eightball_last_hit ? first != 8 : my != -1 && (first == 8 || group(first) != my));
      if(fell(8)) {
         // The 8 falling always ends the game. The shooter wins only with no foul, while on the 8,
         // and into the called pocket; otherwise the opponent wins.
         win(!foul && eightball_last_hit && Update.balls_in_loses[8] == C.game_selectted_lose);
         return;
      }

      int p = 0;
      // On an open table the lowest numbered fallen ball picks the shooter's group. A foul stops
      // the loop, so it picks nothing and scores nothing.
      for(int i = 1; i < 16 && !foul; ++i) {
         if(fell(i)) {
            if(my == -1) {
               my = group(i);
               player1_group = p1 ? my : 1 - my;
               player2_group = 1 - player1_group;
            }
            if(group(i) == my) {
               ++p;
            }
         }
      }

      finish(p, NO_LIMIT);
      // This is true when player 1 shoots next, whether keeping the turn or taking it over.
      // eightball_last_hit then says whether that shooter is on the 8.
      int next = p1 != change_player ? player1_group : player2_group;
      eightball_last_hit = next != -1 && group_cleared(next);
   }

   private static int group(int i) {
      // By this rule the 8 falls in group 1; group_cleared skips it.
      return i < 8 ? 0 : 1;
   }

   private static boolean group_cleared(int g) {
      for(int i = 1; i < 16; ++i) {
         if(i != 8 && group(i) == g && C._instance.balls[i].active) {
            return false;
         }
      }
      return true;
   }

   // a ball scores its number
   public static void FifteenBall() {
      begin();
      foul = place_bitok || no_hit();
      finish(foul ? 0 : sum_numbers(), WIN_POINTS_NUMBERS);
   }

   // the lowest ball first, a ball scores its number
   public static void Rotacia() {
      int low = lowest();
      begin();
      foul = place_bitok || Update.first_hit_ball != low;
      finish(foul ? 0 : sum_numbers(), WIN_POINTS_NUMBERS);
   }

   // bank pool: only a ball that reached a cushion before it fell scores
   public static void BoardPool() {
      begin();
      foul = place_bitok || no_hit();
      int p = 0;
      for(int i = 1; i < 16; ++i) {
         if(fell(i) && Update.balls_hit_board[i]) {
            ++p;
         }
      }
      finish(foul ? 0 : p, WIN_POINTS);
   }

   // one pocket: player 1 scores in pocket 0, player 2 in pocket 3, whoever shoots
   public static void one_lose() {
      begin();
      foul = place_bitok || no_hit();
      int mine = C.game_player_active == 0 ? 0 : 3;
      int p = 0;
      int other = 0;
      for(int i = 1; i < 16; ++i) {
         // A ball still on the table holds -1, which never matches pocket 0 or 3.
         if(Update.balls_in_loses[i] == mine) {
            ++p;
         } else if(Update.balls_in_loses[i] == 3 - mine) {
            ++other;
         }
      }
      // Balls in the opponent's pocket score for the opponent even on a foul, and before finish
      // checks the limit.
      if(C.game_player_active == 0) {
         C.game_score_player2 += other;
      } else {
         C.game_score_player1 += other;
      }
      finish(foul ? 0 : p, WIN_POINTS);
   }
}
