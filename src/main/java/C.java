/*
 * Runs a cue-sports game on a MIDP Canvas. One background thread ticks every 40 ms: while the game
 * scene is active it advances the game clock and the shot animation in my_run, then forces a
 * synchronous repaint. Each paint first applies any scene change requested through m_iQuerySceneId
 * in init_scene, then draws the current scene, and key events are routed by the same scene number.
 * Inside a game, game_state steps through placing the cue ball, aiming, the cue stroke, ball
 * motion and the result. A shot is simulated whole by Update.calc_trajectories and then replayed
 * against scaled game time. Settings and tournament progress are kept in record stores, and texts,
 * fonts and sprite frames load from resources.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Most state is static and reached through _instance by other classes. Unqualified names not
 * declared here, such as SCENE_SETTINGS, SCENE_HIGHSCORES and color_tbl, come from the DATA
 * interface.
 */
public class C extends Canvas implements Runnable, DATA {
   /**
    * Set by the constructor, so static helpers and other classes can reach the one live canvas.
    */
   public static C _instance;
   /**
    * Raw key codes compared directly with keyPressed arguments in the scene handlers. The KEYS
    * table below also maps arrows, digits and select for isKeyPressed.
    */
   public static final int KEY_SOFTKEY1 = -6;
   public static final int KEY_SOFTKEY2 = -7;
   public static final int KEY_SEND = -10;
   public static final int KEY_END = -11;
   public static final int KEY_SOFTKEY3 = -5;
   public static final int KEY_UP_ARROW = -1;
   public static final int KEY_DOWN_ARROW = -2;
   public static final int KEY_LEFT_ARROW = -3;
   public static final int KEY_RIGHT_ARROW = -4;
   /**
    * While this is true, render_game redraws the whole table and side panel in state 5. The first
    * state-5 frame clears it, so later frames only repaint the area around the cue ball.
    */
   public static boolean _bFullRepaint = true;
   /**
    * Set in my_run once the trajectories for a shot are computed. It is consumed on the tick where
    * the cue stroke has finished (key_finished_motion) or the CPU shot is pending (game_state -1).
    */
   public boolean start_moving = false;
   public boolean start_updating_key = false;
   /**
    * Each of these stores holds one record. Writers delete the store before adding, so the record
    * read back is always id 1.
    */
   public static final String RS_SETTINGS = "SETTINGS_ENGL";
   public static final String RS_TOURNAMENT = "TOURNAMENT_ENGL";
   public static final String RS_HIGHSCORES = "HIGHSCORE_ENGL";
   /**
    * Persisted as a UTF string in the settings record, between the sound flag and the difficulty.
    */
   public static String m_bNameChanged = "";
   public static int m_bGameDifficulty = 1;
   public static int m_bTableColor = 0;
   /**
    * Wall-clock time at which the CPU entered state 10; update_game waits 1000 ms from it before
    * taking the shot.
    */
   public static long time_render_cpu_state = 0L;
   /**
    * Set by update_game when the cue sprite has returned to its rest position in state 4. my_run
    * waits for it so the balls start moving only after the stroke animation.
    */
   public static boolean key_finished_motion = false;
   public static boolean playing_with_cpu = false;
   /**
    * When true, the cue ball being placed cannot be moved above its start line (y 138 in pixels);
    * init_new_game clears it only for game type 10.
    */
   public static boolean MOVING_BALL_IN_HOUSE = true;
   /**
    * Long.MIN_VALUE works as "no result pending". currentTimeMillis() minus MIN_VALUE overflows to
    * a negative number, so the 1500 ms auto-advance test in render_game stays false until my_run
    * stores a real time here.
    */
   public static long game_get_res_time = Long.MIN_VALUE;
   /**
    * Start of the cue-ball placement state. After 500 ms render_game lets the CPU skip placement,
    * then zeroes this field.
    */
   public static long game_get_move_time = Long.MIN_VALUE;
   public static boolean game_tourn_mode = false;
   /**
    * Index into game_opponents, 0 for the first match and 8 for the last of nine; -1 until a
    * tournament starts or is loaded.
    */
   public static int game_tourn_place = -1;
   public static boolean game_help_mode = false;
   public static boolean game_view_num_balls = false;
   public static int game_score_player1 = 0;
   public static int game_score_player2 = 0;
   public static boolean game_win_player1 = false;
   public static boolean game_win_player2 = false;
   public static boolean game_win_tourn = false;
   public static boolean game_dr = false;
   /**
    * Scales the aim vector length. init_new_game sets 10 for game types 3 to 7 and 21 otherwise.
    */
   public static int game_max_speed = 15;
   public static boolean render_cpu_sel_ball_and_lose = false;
   /**
    * Consecutive-foul counters cycling 0, 1, 2 and back to 0 on the next foul. Each value selects
    * one of four frames in img_game_numbers.
    */
   public static int game_fall_player1 = 0;
   public static int game_fall_player2 = 0;
   /**
    * Confirmed choices copied from game_num_sel_ball and game_num_sel_lose when the player or the
    * CPU commits; -1 before any choice.
    */
   public static int game_selectted_ball = -1;
   public static int game_selectted_lose = -1;
   /**
    * Shows the simulated paths from the help-mode preview. keyPressed clears it on every key, so
    * the paths stay only until the next key.
    */
   public static boolean draw_trajectories = false;
   /**
    * 0 is the first (human) player. 1 is the second player, or the CPU when playing_with_cpu is
    * set, and in that case keyPressed_Game ignores movement and fire keys.
    */
   public static int game_player_active = 0;
   /**
    * Game phase, as the code uses it: -20 no game (menus), -1 CPU shot simulated and waiting, 0
    * balls moving, 1 aiming, 2 choosing the hit point on the cue ball, 3 pulling the cue, 4 cue
    * striking, 5 placing the cue ball, 6 choosing a pocket, 7 choosing a ball, 8 showing the
    * result, 9 exit dialog, 10 CPU about to shoot.
    */
   public int game_state = -20;
   /**
    * State saved on entering the exit dialog (9) so that dismissing it returns to the same phase.
    */
   public int game_old_state = 1;
   /**
    * Ball positions captured just before a simulation. calc_trajectories moves the balls to their
    * end positions, so callers copy these back before the replay starts.
    */
   public static long[][] old_balls_pos = new long[16][2];
   public boolean show_trajectories = false;
   boolean first_paint = true;
   boolean first_main_menu_visit = true;
   boolean has_rs_tourn = false;
   /**
    * Cue sprite position. The _def values are the rest position computed from image sizes in
    * init_scene. key_pos_y grows while the cue is pulled back, and the pull distance becomes the
    * shot speed.
    */
   int key_pos_y;
   int key_pos_x;
   int key_pos_y_def;
   int key_pos_x_def;
   boolean suspend = false;
   boolean calculating_trajectories = false;
   /**
    * Aim angle handed to Utils.D2Rad when cn and sn are recomputed in state 1. It starts at 0 in
    * each new game and keeps its value between shots.
    */
   int deg = 0;
   /**
    * Aim vector components. render_game derives them from deg while aiming, and init_game_state
    * sets them from StupidAi for a CPU shot.
    */
   long sn;
   long cn;
   long debug_time = 0L;
   /**
    * Shared by two uses: in states 1 and 5 it holds the game-clock time of a key press for
    * acceleration, and in state 0 it holds elapsed simulated time since the balls started.
    */
   long time = 0L;
   /**
    * Shot strength: cue pull distance in pixels for a player (at least 5), or 220 - key_pos_y_def
    * for the CPU.
    */
   int speed = 0;
   Thread t;
   boolean first_paint_balls = true;
   /**
    * Last drawn position of each ball in fixed point. Redrawing the table image over these spots
    * erases the old ball before the new one is drawn.
    */
   long[][] old_pos = new long[16][2];
   /**
    * Current screen as used by paint and keyPressed: -3 exit question, -2 loading, 0 first logo, 1
    * main menu, 2 game, 6 help menu, 7 about, 8 name entry, 9 difficulty, 10 sound, 11 to 16
    * game-type menus, 17 and 19 help text, 18 table colour, 20 sound question, 100 waiting.
    */
   int scene = 0;
   int prevScene;
   /**
    * The repaint loop copies game_state here, keeping the previous value in prevScene, whenever it
    * changes.
    */
   int curScene = scene;
   Image img_logo;
   Image img_menu_arrows_MainMenu;
   Image img_menu_0;
   Image img_menu_1;
   Image img_menu_2;
   Image img_menu_3;
   Image img_menu_4;
   Image img_menu_ground;
   Image img_menu_curs;
   Image img_ball_shadow;
   boolean start_calculation = false;
   public static Image img_arrows_scroll_text;
   public static Image img_Buffer;
   public static Image img_game_table;
   public static Image img_game_ground_text;
   public static Image img_game_cursor_ball;
   public static Image img_game_numbers;
   public static Image img_game_numbers_9;
   Image balls_img;
   Image img_game_big_ball;
   Image balls_matrix_img;
   Image small_balls_img;
   Image img_game_kiy;
   /**
    * Index 0 is the cue ball, which is moved in state 5 and shot; 1 to 15 are object balls.
    * Coordinates are fixed point with 7 fractional bits, so the screen pixel is (x >> 7) + 12; for
    * example 6016 is 47 << 7 and is drawn at pixel 59.
    */
   Ball[] balls = new Ball[16];
   /**
    * Hit-point offsets in state 2: each is -1, 0 or 1. The fire key leaves state 2 with the
    * current values, and init_scene does not reset them between shots.
    */
   int rotation_f_b = 0;
   int rotation_l_r = 0;
   boolean pressed_up = false;
   boolean pressed_down = false;
   boolean pressed_left = false;
   boolean pressed_right = false;
   /**
    * The array length of 9 fixes the tournament size: the last match is place 8, and the round
    * number shown in state 8 is a power of two derived from it.
    */
   public String[] game_opponents = new String[9];
   public String[] m_arrScoreNames = new String[10];
   public static final int GAME_TABLE_W = 118;
   public static final int GAME_TABLE_H = 208;
   private static final int MESSAGE_W = 118;
   private static final int MESSAGE_H = 51;
   private static final int MESSAGE_2H = 60;
   private static final int MESSAGE_2H_INDENT = 10;
   private static final int GROUND_TEXT_W = 60;
   private static final int GROUND_TEXT_H = 43;
   private static final int GROUND_TEXT_NUMBERS_X = 138;
   private static final int GROUND_TEXT_NUMBERS_Y = 28;
   public static final int NAME_MAX_SIZE = 5;
   public static final int FNT_MENU_HEIGHT = 8;
   public static final int FNT_MESSAGE_HEIGHT = 13;
   public static final int FNT_MAIN_HEIGHT = 13;
   public static final int TITLE_INDENT = 3;
   private static final int INSCRIPTION_INDENT = 4;
   public static final int MENU_X_INDENT = 4;
   public static final int MENU_TEXT_X_INDENT = 6;
   private static int enter_matrix_width;
   private static int enter_matrix_height;
   private static int enter_matrix_size;
   private static int enter_matrix_xstep;
   private static int enter_matrix_ystep;
   private static int enter_matrix_x0;
   private static int enter_matrix_y0;
   /**
    * Edit buffer for the name-entry scene. keyPressed_ChangeName keeps its contents under 50
    * pixels wide, and init_scene fills it from ArrPlayerName on entry.
    */
   public static final byte[] enter_text = new byte[88];
   public static byte enter_length;
   private static final int MENU_TEXTOFFSET_Y = 1;
   private static final int MENU_BAR_X1 = 8;
   private static final int MENU_BAR_WIDTH = 160;
   public static final int MENU_BOX_Y1 = 20;
   private static final int MENU_BOX_Y2 = 200;
   private static final int ENTER_LINE_HEIGHT = 19;
   private static final int ENTER_LINE_TEXT_Y = 40;
   private static final int ENTER_LINE_TEXT_X_INDENT = 10;
   private static final int ENTER_MATRIX_Y1 = 43;
   private static final int MENU_STEP = 15;
   private static final int MENU_BAR_HEIGHT = 15;
   private static final int ENTER_MAXWIDTH = 50;
   private static final int ENTER_MAXLENGTH = 30;
   private static int enter_cursorpos;
   private static int enter_cursorpos_old;
   private static final int MENU_CONTENT_X1 = 15;
   private static final int MENU_CONTENT_X2 = 161;
   public static final int CHAR_DOT = 11;
   public static final int CHAR_MINUS = 10;
   public static final int CONTENT_Y1 = 14;
   public static final int CONTENT_Y2 = 211;
   private static final int MENU_BOX_X1 = 3;
   private static final int MENU_BOX_WIDTH = 170;
   private static final int MENU_BOX_HEIGHT = 180;
   /**
    * Start offsets into _Texts for each wrapped help line, plus one final entry holding the end
    * offset, built by Help_WrapText.
    */
   private static short[] help_linestart;
   public static int help_numlines;
   private static final int HELP_SCROLL_WIDTH = 5;
   private static final int HELP_SCROLL_X = 171;
   public static final int HELP_BOX_WIDTH = 165;
   private static final int HELP_HSPACE = 155;
   private static final int HELP_STEP = 15;
   private static final int HELP_TEXTOFFSET = 0;
   private static final int HELP_SPACE = 172;
   public static final int HELP_NUMVISIBLELINES = 11;
   private static final int HELP_HEIGHT = 165;
   private static final int HELP_Y1 = 27;
   private static final int HELP_Y2 = 192;
   private static final int HELP_X1 = 8;
   private static final int HELP_MARGIN = 2;
   private static final int HELP_WINDOW_X1 = 6;
   private static final int HELP_WINDOW_WIDTH = 159;
   private static final int HELP_WINDOW_X2 = 167;
   private static final int HELP_THUMBHEIGHT = 30;
   private static final int HELP_FREESCROLL = 135;
   /**
    * Help scrolling state: menu_current is the first visible line, menu_numitems the largest value
    * it may reach, and menu_modified makes the scroll happen on every other frame.
    */
   public static boolean menu_modified;
   public static int menu_current;
   public static int menu_numitems;
   /**
    * Off-screen image larger than the 176 by 220 screen area used everywhere. Dialogs, name entry
    * and the help ring of lines are drawn into it and then copied to the screen.
    */
   public static final int BUFW = 208;
   public static final int BUFH = 252;
   public static Image r_imgBuffer = Image.createImage(BUFW, BUFH);
   public static Graphics r_grBuffer = r_imgBuffer.getGraphics();
   public static final int DEVICE_STANDARD = 0;
   public static final int DEVICE_3650 = 1;
   public static final int DEVICE_SX1 = 2;
   public static final int DEVICE_MAX = 3;
   /**
    * Set to DEVICE_3650 by the constructor when the platform name starts with the matching prefix,
    * which makes paint call System.gc() every frame.
    */
   public static int device = DEVICE_STANDARD;
   /**
    * Reads the sixth character of the profiles property; for a value of "MIDP-2.0", substring(5,
    * 6) is "2", so the flag becomes true.
    */
   public static boolean isMidp2 = 2 == Integer.parseInt(System.getProperty("microedition.profiles").substring(5, 6));
   /**
    * Evaluated when this class is first loaded, so M._instance must already be set by then.
    */
   public static String url = M._instance.getAppProperty("SiteURL");
   public static boolean urlTrue = false;
   /**
    * Scaled game time of the last my_run tick.
    */
   long m_TimeLastUpdate;
   long start_time;
   /**
    * Game clock: _lGameTime sums real frame gaps of at most 250 ms each and does not advance while
    * the exit dialog (state 9) is open.
    */
   private long _lGameLastTimeMillis;
   private static long _lGameTime;
   private long lTime;
   /**
    * Selects what a thread started on this Runnable does. run reads and clears iTaskId, so it must
    * be set just before each Thread.start().
    */
   private static final int TASK_REPAINT = 1;
   public static final int TASK_SOUND = 2;

   /**
    * Builds the canvas and starts the repaint loop at once. The first-logo scene (0) is already in
    * place, so the first paints show the logo.
    */
   public C() {
      setFullScreenMode(true);
      C._instance = this;
      try
      {
         this.img_logo = Image.createImage("/logo.png");
      }
      catch(IOException e)
      {
      }
      // run reads this value when the new thread starts, so it must be set before start() or the
      // thread would end without looping.
      iTaskId = TASK_REPAINT;
      this.t = new Thread(this);
      this.t.start();
      // Detection runs after the loop thread starts, so the first few frames may still use
      // DEVICE_STANDARD.
      String platform = System.getProperty("microedition.platform");
      if(platform != null && platform.startsWith("Nokia3650")) {
         device = DEVICE_3650;
      }

   }

   /**
    * Resets every ball's first trajectory entry to its current position at rest, then gives the
    * cue ball the velocity built from cn, sn and speed. Update.calc_trajectories starts from this
    * table.
    */
   public final void prepare_shoot() {
      for(int i = 0; i < 16; ++i) {
         this.balls[i].time_tbl[0].x = this.balls[i].x;
         this.balls[i].time_tbl[0].y = this.balls[i].y;
         this.balls[i].time_tbl[0].dx = 0L;
         this.balls[i].time_tbl[0].dy = 0L;
         this.balls[i].dx = 0L;
         this.balls[i].dy = 0L;
         this.balls[i].moving = false;
         this.balls[i].time_tbl[0].t = 0L;
      }

      // Velocity is the aim vector scaled by speed relative to the full pull range 220 -
      // key_pos_y_def. Example: with key_pos_y_def 120 and speed 90 the divisor is 1000, so dx =
      // cn * 128 * 90 / 1000 = cn * 11.52, truncated. The CPU's speed of 220 - key_pos_y_def
      // cancels the divisor down to (cn << 7) / 10.
      this.balls[0].dx = (int)((this.cn << 7) * this.speed / (10 * (220 - this.key_pos_y_def)));
      this.balls[0].dy = (int)((this.sn << 7) * this.speed / (10 * (220 - this.key_pos_y_def)));
      this.balls[0].time_tbl[0].x = this.balls[0].x;
      this.balls[0].time_tbl[0].y = this.balls[0].y;
      this.balls[0].time_tbl[0].dx = this.balls[0].dx;
      this.balls[0].time_tbl[0].dy = this.balls[0].dy;
      // Stops render_game from drawing the balls while their x and y are being moved by the
      // simulation.
      this.calculating_trajectories = true;
   }

   /**
    * Moves each ball on the table to where its precomputed trajectory puts it at simulated time
    * this.time, but only until the shot's end time Update.cur_time.
    */
   public final void update_my() {
      if(this.time <= Update.cur_time) {
         for(int k = 0; k < 16; ++k) {
            if(this.balls[k].active) {
               this.balls[k].update_at_time(this.time);
            }
         }
      }
   }

   /**
    * One game tick, called only while scene 2 is shown. It advances the game clock, starts or
    * continues the replay of a simulated shot, ends the shot by evaluating it, and runs a pending
    * simulation.
    */
   public void my_run() {
      this.lTime = System.currentTimeMillis();
      // The gap is clamped to 0 to 250 ms, so a stall or a backwards clock cannot jump the game.
      // Example: a 2 s pause in the thread adds only 250 ms, and the very first call (last time 0)
      // also adds 250.
      int iDT = Math.min(250, (int)(this.lTime - this._lGameLastTimeMillis));
      if(iDT < 0) {
         iDT = 0;
      }

      this._lGameLastTimeMillis = this.lTime;
      // Freezing the clock in the exit dialog means that, on resume, time = getSysTime1() -
      // start_time continues where the replay stopped.
      if(this.game_state != 9) {
         _lGameTime += iDT;
      }

      this.m_TimeLastUpdate = getSysTime1();
      // A player's shot starts when the cue stroke has ended; a CPU shot (state -1) has no stroke
      // and starts at once.
      if(this.start_moving && key_finished_motion || this.start_moving && this.game_state == -1) {
         Snd.sndPlay(3);
         this.calculating_trajectories = false;
         this.start_moving = false;
         this.first_paint_balls = true;
         this.game_state = 0;
         // Simulated time restarts from 0 and is measured from this tick in getSysTime1 units,
         // eight per game millisecond.
         this.time = 0L;
         this.start_time = getSysTime1();
      }

      if(this.game_state == 0) {
         // The replay is over once simulated time reaches the end time Update.cur_time set by the
         // simulation.
         if(this.time >= Update.cur_time) {
            for(int m = 0; m < 16; ++m) {
               // A lose value other than -1 marks a ball that went into a pocket during the
               // simulation, so it leaves the table.
               if(this.balls[m].lose != -1) {
                  this.balls[m].active = false;
               }
            }

            // The result state is set before get_result, so an exception from the rules code still
            // leaves the game showing a result.
            this.game_state = 8;

            try {
               get_result();
               if(game_win_player1) {
                  Snd.sndPlay(1);
               }

               if(game_win_player2) {
                  Snd.sndPlay(2);
               }
            } catch (Exception e) {
            }

            // Starts the 1500 ms timer after which render_game advances from the result
            // automatically, unless someone has won or the game is drawn.
            game_get_res_time = System.currentTimeMillis();
         } else {
            // Game time is multiplied by 8, so a 40 ms frame advances the replay by 320 simulated
            // units.
            this.time = getSysTime1() - this.start_time;
            this.update_my();
         }
      }

      // Set by keyReleased_Game for a player shot or by update_game for a CPU shot, after
      // prepare_shoot has filled the trajectory tables.
      if(this.start_calculation) {
         this.start_calculation = false;
         this.debug_time = System.currentTimeMillis();
         this.calculating_trajectories = true;
         // calculating_trajectories stays true from here until my_run starts the replay, so
         // nothing draws the balls while they sit at their simulated end positions.
         Update.calc_trajectories(this.balls);

         // Puts the balls back to where they were before the simulation, so the replay starts from
         // the true positions.
         for(int i = 0; i < 16; ++i) {
            this.balls[i].x = old_balls_pos[i][0];
            this.balls[i].y = old_balls_pos[i][1];
         }

         this.debug_time = System.currentTimeMillis() - this.debug_time;
         // Ball motion then begins on a later tick, once the stroke has finished or game_state is
         // -1.
         this.start_moving = true;
      }

   }

   /**
    * Handshake for run: the code that starts a thread sets it, and run reads and clears it.
    */
   public static int iTaskId = 0;

   /**
    * The same Runnable serves two jobs, chosen by iTaskId at start: the endless frame loop, or a
    * one-shot sound play of Snd.iPendingSound.
    */
   public void run() {
      int id = iTaskId;
      iTaskId = 0;
      switch (id)
      {
         case TASK_REPAINT:
            while (!M._bTerminated) {
               try
               {
                  // Records the previous phase whenever game_state changes between frames.
                  if (curScene != game_state)
                  {
                     prevScene = curScene;
                     curScene = game_state;
                  }
                  // Game logic runs on this thread before the repaint, so paint sees the state of
                  // the current tick.
                  if (scene == 2) {
                     my_run();
                  }
                  // serviceRepaints blocks until paint has finished, so logic and drawing never
                  // overlap on this thread.
                  repaint();
                  this.serviceRepaints();
                  Thread.sleep(40L); // a phone's frame: aim, cue and placing move a step a frame
               }
               catch (Exception e) {
               }
            }
            break;
         // Plays the sound queued in Snd.iPendingSound, then marks the queue empty with -1.
         case TASK_SOUND:
            Snd.sndPlayImmediate(Snd.iPendingSound);
            Snd.iPendingSound = -1;
            break;
      }
   }

   protected void showNotify() {
      super.showNotify();
   }

   protected void hideNotify() {
      super.hideNotify();
   }

   /**
    * Saves the current game type and tournament place as two ints in a fresh store, so
    * load_tournament finds them in record 1.
    */
   public static void save_tournament() {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         dos.writeInt(game_type);
         dos.writeInt(game_tourn_place);
         // Deleting first keeps the store at a single record whose id is 1, the first id a new
         // record store hands out.
         Utils.deleteRS(RS_TOURNAMENT);
         RecordStore rs = null;

         try {
            rs = RecordStore.openRecordStore(RS_TOURNAMENT, true);
            rs.addRecord(baos.toByteArray(), 0, baos.size());
         } catch (RecordStoreException re) {
            re.printStackTrace();
         }

         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (RecordStoreException re) {
            re.printStackTrace();
         }
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }

   }

   /**
    * Restores game_type and game_tourn_place from the saved tournament. A missing store leaves
    * both unchanged, and a read error is printed and skipped.
    */
   public static void load_tournament() {
      if(Utils.hasRS(RS_TOURNAMENT)) {
         RecordStore rs = null;

         try {
            rs = RecordStore.openRecordStore(RS_TOURNAMENT, false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            game_type = dis.readInt();
            game_tourn_place = dis.readInt();
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (RecordStoreException re) {
            re.printStackTrace();
         }
      }

   }

   /**
    * Reads the name, sound flag, changed-name string, difficulty and table colour in the order
    * saveSettings writes them. Without a store, the name defaults to text 50. It runs in load
    * phase 6, after the texts are loaded.
    */
   public final void loadSettings() {
      if(Utils.hasRS(RS_SETTINGS)) {
         RecordStore rs = null;

         try {
            rs = RecordStore.openRecordStore(RS_SETTINGS, false);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            // The length is a signed byte and the name bytes go into the 88-byte ArrPlayerName
            // buffer.
            PlayerName_length = dis.readByte();
            dis.read(ArrPlayerName, 0, C.PlayerName_length);
            Snd._bEnabled = dis.readBoolean();
            m_bNameChanged = dis.readUTF();
            m_bGameDifficulty = dis.readInt();
            m_bTableColor = dis.readInt();
         } catch (Exception e) {
            e.printStackTrace();
         }

         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (RecordStoreException re) {
            re.printStackTrace();
         }
      } else {
         // The default name is also copied into the edit length so the name-entry scene starts in
         // step with it.
         PlayerName_length = C.copyText(50, ArrPlayerName);
         enter_length = PlayerName_length;
      }

   }

   /**
    * Writes settings in exactly the order loadSettings reads them; any new field must be added at
    * the same place in both. It is called when leaving the settings menu, so changes made in
    * sub-menus are stored only then.
    */
   public final void saveSettings() {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         dos.writeByte(PlayerName_length);
         dos.write(ArrPlayerName, 0, C.PlayerName_length);
         dos.writeBoolean(Snd._bEnabled);
         dos.writeUTF(m_bNameChanged);
         dos.writeInt(m_bGameDifficulty);
         dos.writeInt(m_bTableColor);
         // The old store is dropped so the new record becomes record 1 of a fresh store.
         Utils.deleteRS(RS_SETTINGS);
         RecordStore rs = null;

         try {
            rs = RecordStore.openRecordStore(RS_SETTINGS, true);
            rs.addRecord(baos.toByteArray(), 0, baos.size());
         } catch (RecordStoreException re) {
            re.printStackTrace();
         }

         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (RecordStoreException re) {
            re.printStackTrace();
         }
      } catch (IOException ioe) {
         ioe.printStackTrace();
      }

   }

   /**
    * Working values for moving the cue ball in state 5. step restarts at step_def after each move,
    * finding controls the search loop, and not_moving flags a collision for one candidate step.
    */
   int step_def = 1;
   int step = step_def;
   boolean not_moving = false;
   boolean finding = true;
   boolean moving_left = false;
   boolean moving_right = false;
   boolean moving_up = false;
   boolean moving_down = false;
   /**
    * Game-clock time when a placement arrow key was pressed; how long it is held picks the step
    * size.
    */
   long time_move_bit = Long.MIN_VALUE;

   /**
    * Handles keys in the game scene. Soft key 1 advances from the result or confirms leaving the
    * game, soft key 2 toggles the exit dialog, and arrows and fire act by game_state. During the
    * CPU's turn, only the soft keys, 0 and * still reach their handling.
    */
   protected void keyPressed_Game(int a_iKeyCode) {

      // Each key that matches the next entry of cheat advances curCheat; finishing the sequence
      // sets game_win_player1. A key that does not match resets progress to 0 without counting as
      // a new first step.
      if (isKeyPressed(a_iKeyCode, cheat[curCheat]))
      {
          if (curCheat<cheat.length-1)
          {
              curCheat++;
              System.out.println("curCheat "+curCheat);
          }
          else
          {
              curCheat = 0;
              game_win_player1 = true;
              System.out.println("curCheat activated");
          }
      }
      else
      {
          curCheat=0;
      }

      // Soft key 1 is the only way forward from the result (state 8) and confirms leaving the game
      // from the exit dialog (state 9).
      if(isKeyPressed(a_iKeyCode, 5)) {
         switch(this.game_state) {
         case 8:
            // A drawn game saves the tournament place unchanged and returns to the main menu.
            if(game_dr) {
               save_tournament();
               this.m_iQuerySceneId = 1;
               return;
            }

            if(game_win_player1) {
               if(game_tourn_mode) {
                  // Winning a tournament match before the last place moves to the next opponent.
                  // The new game is initialised here, so the next frame starts at cue-ball
                  // placement.
                  if(game_tourn_place < this.game_opponents.length - 1) {
                     ++game_tourn_place;
                     save_tournament();
                     this.init_new_game();
                     _bFullRepaint = true;
                     this.game_state = 5;
                     game_get_move_time = System.currentTimeMillis();
                  } else {
                     // After the final match, the first press sets game_win_tourn and removes the
                     // saved tournament so the winner message shows; the second press returns to
                     // the menu.
                     if(game_win_tourn) {
                        this.m_iQuerySceneId = 1;
                        return;
                     }

                     game_win_tourn = true;
                     Utils.deleteRS(RS_TOURNAMENT);
                  }

                  return;
               }

               game_win_player1 = false;
               this.m_iQuerySceneId = 1;
            }

            if(game_win_player2) {
               game_win_player1 = false;
               this.m_iQuerySceneId = 1;
            }

            // Same bookkeeping as the automatic branch in render_game state 8: three fouls in a
            // row reset the counter, and a clean shot clears the active player's counter.
            if (RulesAn.foul)
            {
                if (game_player_active == 0)
                {
                    if (game_fall_player1 < 2)
                    {
                        game_fall_player1++;
                    }
                    else
                    {
                        game_fall_player1 = 0;
                    }
                }
                else
                {
                    if (game_fall_player2 < 2)
                    {
                        game_fall_player2++;
                    }
                    else
                    {
                        game_fall_player2 = 0;
                    }
                }
            }
            else
            {
                if (game_player_active == 0)
                {
                    game_fall_player1 = 0;
                }
                else
                {
                    game_fall_player2 = 0;
                }
            }

            // The cue ball is returned to the table before players swap, so place_balls sees it
            // when searching for free spots.
            if(RulesAn.place_bitok) {
               this.place_bitok();
            }

            if(RulesAn.change_player) {
               game_player_active = game_player_active == 0 ? 1 : 0;
               // Pocketed balls listed by Update.balls_in_loses are put back for every game type
               // except 7, 10 and 11.
               if (game_type != 7 && game_type != 10 && game_type != 11) {
                   this.place_balls();
               }
            }

            // With the cue ball in hand the next phase is manual placement (state 5); otherwise
            // init_game_state picks aiming, pocket choice or the CPU.
            if(RulesAn.place_bitok) {
               this.place_bitok();
               _bFullRepaint = true;
               this.game_state = 5;
               game_get_move_time = System.currentTimeMillis();
            } else {
               this.init_game_state();
            }
            break;
         // Leaving the game from the exit dialog resets game_state to -20, which help and menus
         // read as "no game running", and keeps the tournament place.
         case 9:
             this.game_state = -20;
             if(game_tourn_mode) {
                 save_tournament();
             }

             this.m_iQuerySceneId = 1;
             break;
         default:
            break;
         }
      }

      if(isKeyPressed(a_iKeyCode, 6)) {
         // Once someone has won, soft key 2 is ignored, so the result can only be left with soft
         // key 1.
         if(this.game_state == 8 && (game_win_player1 || game_win_player2)) {
            return;
         }

         // Entering the dialog from state 0 also clears the aim-key flags, so no turning continues
         // after resuming.
         switch(this.game_state) {
         case 0:
            this.game_old_state = this.game_state;
            this.game_state = 9;
            this.pressed_down = false;
            this.pressed_up = false;
            this.pressed_right = false;
            this.pressed_left = false;
            break;
         // Forces a full redraw on resume, because the dialog's grid was drawn over the table.
         case 9:
            this.first_paint_balls = true;
            _bFullRepaint = true;
            this.game_state = this.game_old_state;
            break;
         default:
            this.game_old_state = this.game_state;
            this.game_state = 9;
         }
      }

      // Fire or soft key 1 hides the ball-number overlay that key 0 shows.
      if(isKeyPressed(a_iKeyCode, 4) || isKeyPressed(a_iKeyCode, 5)) {
         game_view_num_balls = false;
      }

      if(!playing_with_cpu || game_player_active != 1) {
         // Up key: in placement it starts moving the cue ball, among balls it moves to the next
         // active one, among pockets it moves up a column, while aiming it turns faster, and in
         // state 2 it cycles the hit point 0, -1, 1.
         if(isKeyPressed(a_iKeyCode, 2)) {
            if(this.game_state == 5) {
               this.moving_up = true;
               this.time_move_bit = getSysTime();
            }

            if(this.game_state == 7) {
               try {
                  int step = 1;
                  // Looks upward for the next active ball and wraps to the lowest selectable
                  // index, which is 0 in game type 7 and 1 otherwise. Indexing past 15 throws, and
                  // the catch below then takes the first active ball.
                  while(!this.balls[game_num_sel_ball + step].active || game_num_sel_ball + step == 16) {
                     ++step;
                     if(game_num_sel_ball + step > 15) {
                        game_num_sel_ball = game_type == 7 ? 0 : 1;
                        step = 0;
                     }
                  }

                  game_num_sel_ball += step;
               } catch (Exception e) {
                  int i;
                  for(i = game_type == 7 ? 0 : 1; !this.balls[i].active; ++i) {
                  }

                  game_num_sel_ball = i;
               }
            }

            // Pockets are numbered 0 to 2 down the left side and 3 to 5 down the right, so up only
            // moves within a column: 1 to 0, 2 to 1, 4 to 3, 5 to 4.
            if(this.game_state == 6) {
               if(game_num_sel_lose == 1 || game_num_sel_lose == 2 || game_num_sel_lose == 4 || game_num_sel_lose == 5) {
                  --game_num_sel_lose;
               }
            }

            // A press turns by 6 in render_game at once; after one second held it turns by 12 per
            // frame.
            if(this.game_state == 1) {
               this.pressed_up = true;
               this.time = getSysTime();
            } else if(this.game_state == 2) {
               if(this.rotation_f_b == 0) {
                  this.rotation_f_b = -1;
               } else if(this.rotation_f_b == -1) {
                  this.rotation_f_b = 1;
               } else if(this.rotation_f_b == 1) {
                  this.rotation_f_b = 0;
               }
            }
         }

         if(isKeyPressed(a_iKeyCode, 3)) {
            if(this.game_state == 5) {
               this.moving_down = true;
               this.time_move_bit = getSysTime();
            }

            if(this.game_state == 7) {
               try {
                  int step = 1;
                  // Mirror of the up search: it steps to the previous active ball and wraps to 15
                  // below the lowest selectable index. A negative index throws, and the catch
                  // takes the highest active ball.
                  while(!this.balls[game_num_sel_ball - step].active || game_num_sel_ball - step < (game_type == 7 ? 0 : 1)) {
                     ++step;
                     if(game_num_sel_ball - step < (game_type == 7 ? 0 : 1)) {
                        game_num_sel_ball = 15;
                        step = 0;
                     }
                  }

                  game_num_sel_ball -= step;
               } catch (Exception e) {
                  e.printStackTrace();
                  int i;
                  for(i = 15; !this.balls[i].active; --i) {
                  }
                  game_num_sel_ball = i;
               }
            }

            // Down within a column: 0 to 1, 1 to 2, 3 to 4, 4 to 5; 2 and 5 are the bottom pockets
            // and stay put.
            if(this.game_state == 6) {
               if(game_num_sel_lose == 0 || game_num_sel_lose == 1 || game_num_sel_lose == 3 || game_num_sel_lose == 4) {
                  ++game_num_sel_lose;
               }
            }

            if(this.game_state == 1) {
               this.pressed_down = true;
               this.time = getSysTime();
            } else if(this.game_state == 2) {
               if(this.rotation_f_b == 0) {
                  this.rotation_f_b = 1;
               } else if(this.rotation_f_b == -1) {
                  this.rotation_f_b = 0;
               } else if(this.rotation_f_b == 1) {
                  this.rotation_f_b = -1;
               }
            }
         }

         // Left: placement moves the cue ball left, pocket choice jumps from the right column to
         // the same row on the left, aiming turns by -1, and state 2 cycles the side offset.
         if(isKeyPressed(a_iKeyCode, 0)) {
            if(this.game_state == 5) {
               this.moving_left = true;
               this.time_move_bit = getSysTime();
            }

            if(this.game_state == 6) {
               if(game_num_sel_lose == 3) {
                  game_num_sel_lose = 0;
               }

               if(game_num_sel_lose == 4) {
                  game_num_sel_lose = 1;
               }

               if(game_num_sel_lose == 5) {
                  game_num_sel_lose = 2;
               }
            }

            // The press itself turns one step; holding keeps turning in render_game, faster after
            // one second.
            if(this.game_state == 1) {
               --this.deg;
               this.pressed_left = true;
               this.time = getSysTime();
            }

            if(this.game_state == 2) {
               if(this.rotation_l_r == 0) {
                  this.rotation_l_r = -1;
               } else if(this.rotation_l_r == -1) {
                  this.rotation_l_r = 1;
               } else if(this.rotation_l_r == 1) {
                  this.rotation_l_r = 0;
               }

               // Shifts the cue sprite 2 pixels per side offset; for example a rotation_l_r of -1
               // draws it 2 pixels left of rest.
               this.key_pos_x = this.key_pos_x_def + this.rotation_l_r * 2;
            }
         }

         if(isKeyPressed(a_iKeyCode, 1)) {
            if(this.game_state == 5) {
               this.moving_right = true;
               this.time_move_bit = getSysTime();
            }

            // Right maps each left pocket to the one opposite it, 0 to 3, 1 to 4 and 2 to 5. Each
            // test runs after the previous one has changed the value, but no result of one matches
            // a later test.
            if(this.game_state == 6) {
               if(game_num_sel_lose == 0) {
                  game_num_sel_lose = 3;
               }

               if(game_num_sel_lose == 1) {
                  game_num_sel_lose = 4;
               }

               if(game_num_sel_lose == 2) {
                  game_num_sel_lose = 5;
               }
            }

            if(this.game_state == 1) {
               ++this.deg;
               this.pressed_right = true;
               this.time = getSysTime();
            }

            if(this.game_state == 2) {
               if(this.rotation_l_r == 0) {
                  this.rotation_l_r = 1;
               } else if(this.rotation_l_r == -1) {
                  this.rotation_l_r = 0;
               } else if(this.rotation_l_r == 1) {
                  this.rotation_l_r = -1;
               }

               this.key_pos_x = this.key_pos_x_def + this.rotation_l_r * 2;
            }
         }

         // Fire confirms the current phase. From aiming it goes to the hit-point choice when the
         // difficulty is above 0, otherwise straight to pulling the cue. The press that enters
         // state 3 starts the pull, and its release takes the shot.
         if(isKeyPressed(a_iKeyCode, 4)) {
            switch(this.game_state) {
            case 1:
               this.pressed_up = false;
               this.pressed_down = false;
               this.pressed_left = false;
               this.pressed_right = false;
               this.key_pos_y = this.key_pos_y_def;
               // Both resets come first, so the cue rests and turning stops before the next phase.
               if(m_bGameDifficulty > 0) {
                  this.game_state = 2;
               } else {
                  this.game_state = 3;
               }
               break;
            case 2:
               this.game_state = 3;
               break;
            case 5:
               this.init_game_state();
               break;
            // For game type 11 the chosen pocket is enough and play goes to aiming; other types
            // then choose a ball, starting the cursor on the lowest active ball from 1 to 15.
            case 6:
               game_selectted_lose = game_num_sel_lose;
               // if game type - eight-ball
               if (game_type == 11)
               {
                   this.game_state = 1;
               }
               else
               {
                   // If no object ball is active, the state stays 6.
                   for(int i = 1; i <= 15; ++i) {
                       if(this.balls[i].active) {
                           game_num_sel_ball = i;
                           this.game_state = 7;
                           return;
                       }
                   }
               }

               break;
            // In game type 7 the chosen ball exchanges position and idx with the ball at
            // RulesAn.bitok_idx before aiming; other types only record the choice.
            case 7:
               if(game_type != 7) {
                  game_selectted_ball = game_num_sel_ball;
                  this.game_state = 1;
               } else {
                  game_selectted_ball = game_num_sel_ball;
                  long x = this.balls[RulesAn.bitok_idx].x;
                  long y = this.balls[RulesAn.bitok_idx].y;
                  int id = this.balls[RulesAn.bitok_idx].idx;
                  this.balls[RulesAn.bitok_idx].x = this.balls[game_selectted_ball].x;
                  this.balls[RulesAn.bitok_idx].y = this.balls[game_selectted_ball].y;
                  this.balls[RulesAn.bitok_idx].idx = this.balls[game_selectted_ball].idx;
                  this.balls[game_selectted_ball].x = x;
                  this.balls[game_selectted_ball].y = y;
                  this.balls[game_selectted_ball].idx = id;
                  this.game_state = 1;
               }
               break;
            default:
               break;
            }
         }

         // Key code 48 is Canvas.KEY_NUM0; holding it shows the ball numbers except while balls
         // move, at the result and in the CPU's turn. Releasing it hides them.
         if(a_iKeyCode == 48 && this.game_state != 0 && this.game_state != 10 && this.game_state != 8) {
            game_view_num_balls = true;
         }

         // Key code 42 is Canvas.KEY_STAR. In the help training (type 16) it previews the shot:
         // the same simulation as a real shot at the CPU's fixed strength, then every ball is put
         // back.
         if(a_iKeyCode == 42 && game_type == 16 && this.game_state == 1) {
            for(int i = 0; i < 16; ++i) {
               this.balls[i].time_tbl[0].x = this.balls[i].x;
               this.balls[i].time_tbl[0].y = this.balls[i].y;
               this.balls[i].time_tbl[0].dx = 0L;
               this.balls[i].time_tbl[0].dy = 0L;
               this.balls[i].dy = 0L;
               this.balls[i].dx = 0L;
               this.balls[i].time_tbl[0].t = 0L;
               this.balls[i].moving = false;
            }

            // Same velocity a CPU shot gets, since (cn << 7) / 10 is what prepare_shoot yields
            // when speed equals 220 - key_pos_y_def.
            this.balls[0].dx = (int)(this.cn << 7) / 10;
            this.balls[0].dy = (int)(this.sn << 7) / 10;
            this.balls[0].time_tbl[0].x = this.balls[0].x;
            this.balls[0].time_tbl[0].y = this.balls[0].y;
            this.balls[0].time_tbl[0].dx = this.balls[0].dx;
            this.balls[0].time_tbl[0].dy = this.balls[0].dy;
            this.calculating_trajectories = true;
            // Snapshot first, because the simulation leaves the balls at their end positions.
            for(int i = 0; i < 16; ++i) {
               old_balls_pos[i][0] = this.balls[i].x;
               old_balls_pos[i][1] = this.balls[i].y;
            }

            Update.calc_trajectories(this.balls);

            // The preview must not pocket anything, so each active ball's lose marker is cleared
            // back to -1.
            for(int i = 0; i < 16; ++i) {
               this.balls[i].x = old_balls_pos[i][0];
               this.balls[i].y = old_balls_pos[i][1];
               if(this.balls[i].active) {
                  this.balls[i].lose = -1;
               }
            }

            this.calculating_trajectories = false;
            draw_trajectories = true;
         }

         // In other game types, * opens the rules help for the current game_type, but not while
         // the cue is moving, during placement, or once the game has ended.
         if(a_iKeyCode == 42 && this.game_state != 0 && this.game_state != 4 
                 && this.game_state != 3 && this.game_state != 2 && this.game_state != 5 
                 && game_type != 16 && !game_win_player1 && !game_win_player2 
                 && !game_win_tourn && !game_dr) {
            play_view = true;
            this.m_iQuerySceneId = 17;
            this.m_iQuerySceneIdHelpText = game_type;
         }
      }

   }

   /**
    * True while the help text was opened from a running game. The help page then offers a return
    * to the game instead of the main menu, and paint skips init_scene once on return.
    */
   public static boolean play_view = false;
   public boolean to_point = true;
   public boolean can_place = true;
   public boolean placed = false;
   public int pl_point = 0;
   /**
    * Loading progress for the splash screen. load_phase runs 1 to LOAD_NUMPHASES, one phase per
    * paint, and load_startingphase is the phase counted as zero on the progress bar.
    */
   public static int load_phase;
   private static long load_time;
   private static boolean load_gamelogoshown;
   public static int load_startingphase;
   public static final int MAIN_LOWERSIZE = 21;
   private static final int LOAD_Y0 = 199;
   private static final int LOAD_X0 = 30;
   public static final int LOAD_NUMPHASES = 9;

   /**
    * Puts the cue ball back on the table at x 47 pixels, starting at y 138 and searching for a
    * spot that does not overlap any active ball.
    */
   public void place_bitok() {
      this.placed = false;
      this.pl_point = 0;

      // The search first moves down the table: each failure decreases pl_point, which adds 5
      // pixels to y (143, 148 ... up to 173 at -7). It then restarts from 0 in the other
      // direction: 133, 128 and so on.
      int inv = 1;
      while(!this.placed) {
         for(int k = 0; k < this.balls.length; ++k) {
            // Shift binds looser than subtraction, so the target is (138 - 5 * pl_point) << 7; for
            // pl_point -2 that is 148 << 7 = 18944.
            if(this.balls[k].active && Math.abs(this.balls[k].x - 6016L) < Update.BALL_D && Math.abs(this.balls[k].y - (138 - 5 * this.pl_point << 7)) < Update.BALL_D) {
               this.can_place = false;
            }
         }

         if(this.can_place) {
            this.balls[RulesAn.bitok_idx].active = true;
            this.balls[RulesAn.bitok_idx].lose = -1;
            this.balls[RulesAn.bitok_idx].x = 6016L;
            this.balls[RulesAn.bitok_idx].y = 138 - 5 * this.pl_point << 7;
            this.old_pos[RulesAn.bitok_idx][0] = 6016L;
            this.old_pos[RulesAn.bitok_idx][1] = 138 - 5 * this.pl_point << 7;
            this.placed = true;
         } else {
            // After -7 fails, pl_point is reset and inv flipped, so the next candidate is pl_point
            // 1.
            if(this.pl_point == -7) {
               this.pl_point = 0;
               inv = -1;
            }

            this.pl_point -= inv;
            this.can_place = true;
         }
      }

   }

   /**
    * Returns each ball listed in Update.balls_in_loses to the table along x 47 pixels, starting at
    * y 46 and skipping spots taken by active balls. Ball index i is assumed to match entry i of
    * balls_in_loses.
    */
   public void place_balls() {
      this.pl_point = 0;

      for(int i = 1; i <= Update.balls_in_loses.length - 1; ++i) {
         this.can_place = true;
         this.pl_point = 0;
         this.placed = false;
         int inv = 1;
         // Entries of -1 mean that ball was not pocketed. The to_point flag can switch returning
         // off altogether.
         if(Update.balls_in_loses[i] != -1 && this.to_point) {
            while(!this.placed) {
               for(int k = 0; k < this.balls.length; ++k) {
                  // The target is (46 - 5 * pl_point) << 7: pl_point 0 to 7 tries y 46, 41 ...
                  // down to 11 pixels, and after that pl_point -1, -2 ... tries 51, 56 and so on.
                  if(this.balls[k].active && Math.abs(this.balls[k].x - 6016L) < Update.BALL_D && Math.abs(this.balls[k].y - (46 - 5 * this.pl_point << 7)) < Update.BALL_D) {
                     this.can_place = false;
                  }
               }

               if(this.can_place) {
                  this.balls[i].active = true;
                  this.balls[i].lose = -1;
                  this.balls[i].x = 6016L;
                  this.balls[i].y = 46 - 5 * this.pl_point << 7;
                  this.placed = true;
               } else {
                  if(this.pl_point == 7) {
                     this.pl_point = 0;
                     inv = -1;
                  }

                  this.pl_point = this.pl_point + inv;
                  this.can_place = true;
               }
            }

            this.placed = false;
         }
      }

   }

   /**
    * Ends turning or cue-ball movement when the key comes up, and releasing fire or soft key 1
    * during the pull takes the shot.
    */
   protected void keyReleased_Game(int key) {
      if(isKeyPressed(key, 4) || isKeyPressed(key, 5)) {
         game_view_num_balls = false;
      }

      if(isKeyPressed(key, 1)) {
         if(this.game_state == 1) {
            this.pressed_right = false;
         }

         if(this.game_state == 5) {
            this.moving_right = false;
         }
      }

      if(isKeyPressed(key, 0)) {
         if(this.game_state == 1) {
            this.pressed_left = false;
         }

         if(this.game_state == 5) {
            this.moving_left = false;
         }
      }

      if(isKeyPressed(key, 2)) {
         if(this.game_state == 1) {
            this.pressed_up = false;
         }

         if(this.game_state == 5) {
            this.moving_up = false;
         }
      }

      if(isKeyPressed(key, 3)) {
         if(this.game_state == 1) {
            this.pressed_down = false;
         }

         if(this.game_state == 5) {
            this.moving_down = false;
         }
      }

      // The pull is measured from rest, with a minimum of 5. Example: rest at 120 and the cue
      // pulled to 210 gives speed 90; a quick tap gives 5.
      if((isKeyPressed(key, 5) || isKeyPressed(key, 4)) && this.game_state == 3) {
         this.game_state = 4;
         this.speed = Math.max(this.key_pos_y - this.key_pos_y_def, 5);

         // Snapshot taken before prepare_shoot, so the positions can be restored after
         // calc_trajectories moves the balls.
         for(int i = 0; i < 16; ++i) {
            old_balls_pos[i][0] = this.balls[i].x;
            old_balls_pos[i][1] = this.balls[i].y;
         }

         this.prepare_shoot();
         this.start_calculation = true;
         // Cleared so my_run waits for the cue stroke in state 4 to finish before starting ball
         // motion.
         key_finished_motion = false;
      }

      // Releasing KEY_NUM0 hides the numbers, and the full repaint removes them from the table.
      if(key == 48) {
         game_view_num_balls = false;
         _bFullRepaint = true;
      }

   }

   /**
    * Sends each key press to the handler for the current scene; scenes that have no handler ignore
    * keys.
    */
   protected void keyPressed(int key) {
      super.keyPressed(key);
      // Any key press hides the help-mode trajectory preview.
      draw_trajectories = false;
      if(scene == SCENE_SETTINGS) {
         keyPressed_Settings(key);
         return;
      }
      switch(scene) {
      // Exit question: soft key 1 ends the application, soft key 2 returns to the main menu.
      case -3:
         if(key == KEY_SOFTKEY2) {
            this.m_iQuerySceneId = 1;
         }

         if(key == KEY_SOFTKEY1) {
            M._bTerminated = true;
            M._instance.destroyApp(true);
         }
         break;
      case 1:
         this.keyPressed_MainMenu(key);
         break;
      case 2:
         this.keyPressed_Game(key);
         break;
      case 6:
         this.keyPressed_Help(key);
         break;
      case 7:
         this.keyPressed_About(key);
         break;
      case 8:
         this.keyPressed_ChangeName(key);
         break;
      case 9:
         this.keyPressed_Set_Diff(key);
         break;
      case 10:
         this.keyPressed_Sett_Snd(key);
         break;
      case 11:
         this.keyPressed_Game_Type(key);
         break;
      case 13:
         this.keyPressed_Game_Type_Tr(key);
         break;
      case 14:
         this.keyPressed_Game_Type_Main(key);
         break;
      case 15:
         this.keyPressed_Game_Type_R(key);
         break;
      case 16:
         this.keyPressed_Game_Type_A(key);
         break;
      case 17:
      case 19:
         this.keyPressed_Help_Type(key);
         break;
      case 18:
         this.keyPressed_Set_TableColor(key);
         break;
      // Sound question shown after loading: soft key 1 enables sound, soft key 2 disables it, and
      // both go on to the main menu.
      case 20:
         if(key == KEY_SOFTKEY1) {
            Snd._bEnabled = true;
            this.m_iQuerySceneId = 1;
         }

         if(key == KEY_SOFTKEY2) {
            Snd._bEnabled = false;
            this.m_iQuerySceneId = 1;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Only the menu, the game and the help text need key releases, for movement and scrolling
    * flags.
    */
   protected void keyReleased(int key) {
      super.keyReleased(key);
      switch(scene) {
      case 1:
         this.keyReleased_MainMenu(key);
         break;
      case 2:
         this.keyReleased_Game(key);
         break;
      case 17:
      case 19:
         this.keyReleased_Help_Type(key);
         break;
      default:
         break;
      }

   }

   protected void keyRepeated(int key) {
      super.keyRepeated(key);
   }

   /**
    * Draws the game scene for the current game_state. A full redraw happens except while balls
    * move or during placement frames after the first; the per-state part then adds the dynamic
    * elements. It is synchronized on the canvas.
    */
   public final synchronized void render_game(Graphics g) {
      int point_left_x = 67;
      int point_right_x = this.game_state == 8 ? 68 : 72;
      // Skipped during motion (state 0), which erases and redraws only around the balls, and while
      // a simulation has the balls at their end positions.
      if(!this.calculating_trajectories && this.game_state != 0 && (this.game_state != 5 || _bFullRepaint)) {
         this.render_game_interface(g, false);
         // Aiming draws the balls itself below, after its turning logic.
         if(this.game_state != 1 && !this.calculating_trajectories) {
            for(int i = 0; i < 16; ++i) {
               if(this.balls[i].active) {
                  this.balls[i].render_shadow(g);
                  this.balls[i].render(g);
               }
            }
         }

         if(draw_trajectories) {
            g.setClip(0, 0, 176, 220);

            for(int j = 0; j < 16; ++j) {
               // At most five segments per ball, joining trajectory points 0 to 5, and only as
               // many as the ball has recorded points.
               for(int i = 0; i < this.balls[j].cur_contr_pt && i <= 4; ++i) {
                  if(this.balls[j].active) {
                     if(!this.balls[j].animated) {
                        g.setColor(color_tbl[this.balls[j].idx]);
                     } else {
                        g.setColor(color_tbl[this.balls[j].idx + 9]);
                     }

                     // Trajectory points are fixed point, and 12 is the table's screen offset, as
                     // for balls.
                     g.drawLine((int)(this.balls[j].time_tbl[i].x >> 7) + 12, (int)(this.balls[j].time_tbl[i].y >> 7) + 12, (int)(this.balls[j].time_tbl[i + 1].x >> 7) + 12, (int)(this.balls[j].time_tbl[i + 1].y >> 7) + 12);
                  }
               }
            }
         }
      }

      int x = 0;
      int y = 0;

      switch(this.game_state) {
      // Motion replay: each ball's previous 10 by 11 pixel area is restored from the table image,
      // then all active balls are drawn at their new positions.
      case 0:
         render_cmd(g, -1, point_right_x);

         // The first replay frame, or the first after leaving the exit dialog, redraws the whole
         // interface once.
         if(this.first_paint_balls) {
            this.first_paint_balls = false;
            this.render_game_interface(g, false);
         }

         for(int i = 0; i < 16; ++i) {
            // The clip is centred on the old position, 5 pixels each way, so only that patch of
            // table is repainted.
            g.setClip((int)(this.old_pos[i][0] >> 7) - 5 + 12, (int)(this.old_pos[i][1] >> 7) - 5 + 12, 10, 11);
            g.drawImage(img_game_table, 0, 0, 0);
            this.old_pos[i][0] = this.balls[i].x;
            this.old_pos[i][1] = this.balls[i].y;
         }

         for(int i = 0; i < 16; ++i) {
            if(this.balls[i].active) {
               this.balls[i].render_shadow_at_pt(this.old_pos[i][0], this.old_pos[i][1], g);
               this.balls[i].render_at_pt(this.old_pos[i][0], this.old_pos[i][1], g);
            }
         }
         break;
      // Aiming: held arrow keys keep turning deg every frame, faster after one second, then the
      // balls and a dotted aim line from the cue ball are drawn.
      case 1:
         render_cmd(g, -1, point_right_x);
         // Left and right fine-tune by 1 per frame, or 4 after one second; up and down turn by 6,
         // or 12.
         if(this.pressed_right) {
            if(getSysTime() - this.time <= 1000L) {
               ++this.deg;
            } else {
               this.deg += 4;
            }
         }

         if(this.pressed_left) {
            if(getSysTime() - this.time <= 1000L) {
               --this.deg;
            } else {
               this.deg -= 4;
            }
         }

         if(this.pressed_up) {
            if(getSysTime() - this.time <= 1000L) {
               this.deg += 6;
            } else {
               this.deg += 12;
            }
         }

         if(this.pressed_down) {
            if(getSysTime() - this.time <= 1000L) {
               this.deg -= 6;
            } else {
               this.deg -= 12;
            }
         }

         if (!calculating_trajectories)
         {
            sn = -Utils.sinMulN(Utils.D2Rad(deg) + 1570796L, 10 * game_max_speed);
            cn = Utils.sinMulN(Utils.D2Rad(deg) + 3141592L, 10 * game_max_speed);
         }
         // Scaling by 21 / game_max_speed keeps the drawn line the same length for either speed
         // cap. Example: with a cap of 10, cn1 = cn * 2.1.
         long cn1 = this.cn * 21L / game_max_speed;
         long sn1 = this.sn * 21L / game_max_speed;
         if(!this.calculating_trajectories) {
            for(int i = 0; i < 16; ++i) {
               if(this.balls[i].active) {
                  this.balls[i].render_shadow(g);
                  this.balls[i].render(g);
               }
            }

            g.setClip(0, 0, this.getWidth(), this.getHeight());
            // The aim dots are black for game types 3 to 7 and white otherwise.
            if(game_type >= 3 && game_type <= 7) {
               g.setColor(0);
            } else {
               g.setColor(Pal.clWhite);
            }

            g.setClip(12, 12, 94, 185);

            // Each drawLine has equal end points, so it plots one dot; dot i sits at i/40 of the
            // vector. Example: cn1 80 and sn1 0 put dots every 2 pixels out to 78 pixels.
            for(int i = 1; i < 40; ++i) {
               g.drawLine((int)(this.balls[0].x >> 7) + 12 + (int)(i * cn1 / 40L), (int)(this.balls[0].y >> 7) + 12 + (int)(i * sn1 / 40L), (int)(this.balls[0].x >> 7) + 12 + (int)(i * cn1 / 40L), (int)(this.balls[0].y >> 7) + 12 + (int)(i * sn1 / 40L));
            }
         }
         break;
      // Cue stroke: the large ball image is drawn above the rest position, with a 1 pixel dot for
      // the hit point, and the cue sprite at key_pos_x and key_pos_y.
      case 2:
      case 3:
      case 4:
         g.setClip(0, 0, this.getWidth(), this.getHeight());
         g.setColor(0);
         g.drawImage(this.img_game_big_ball, 147 - this.img_game_big_ball.getWidth() / 2, this.key_pos_y_def - this.img_game_big_ball.getHeight(), 0);
         // The dot moves 2 pixels vertically per rotation_f_b step and follows the cue's
         // horizontal shift.
         g.drawRoundRect(this.key_pos_x + this.img_game_kiy.getWidth() / 2 - 1, this.key_pos_y_def - this.img_game_big_ball.getHeight() / 2 + 2 * this.rotation_f_b - 1, 1, 1, 1, 1);
         g.drawImage(this.img_game_kiy, this.key_pos_x, this.key_pos_y, 0);
         break;
      // Placement: only the cue ball's area is repainted each frame, with the instruction text
      // (52) drawn on top.
      case 5:
         _bFullRepaint = false;

         // After 500 ms the CPU skips placement and starts its turn. The field is then zeroed, so
         // for a human this test passes every frame and changes nothing more.
         if (System.currentTimeMillis()-game_get_move_time>500L)
         {
             if (game_player_active==1&&playing_with_cpu)
             {
                 this.init_game_state();
             }
             game_get_move_time = 0L;
         }

         render_cmd(g, -1, point_right_x);
         // Erases the cue ball's old 10 by 11 area before drawing it at its new position.
         g.setClip((int)(this.old_pos[0][0] >> 7) - 5 + 12, (int)(this.old_pos[0][1] >> 7) - 5 + 12, 10, 11);
         g.drawImage(img_game_table, 0, 0, 0);
         if(this.balls[0].active) {
            this.balls[0].render_shadow(g);
            this.balls[0].render(g);
         }

         this.old_pos[0][0] = this.balls[0].x;
         this.old_pos[0][1] = this.balls[0].y;
         DrawMessage(g, 52);
         break;
      // Pocket choice: a highlight is drawn over the selected pocket. Columns sit at x -5 or -9
      // (left) and 89 or 93 (right), rows at y -5, 89 and 180, before the 12-pixel table offset.
      case 6:
         render_cmd(g, -1, point_right_x);
         DrawMessage(g, 53);
         switch(game_num_sel_lose) {
         case 0:
            x = -5;
            y = -5;
            break;
         case 1:
            x = -9;
            y = 89;
            break;
         case 2:
            x = -5;
            y = 180;
            break;
         case 3:
            x = 89;
            y = -5;
            break;
         case 4:
            x = 93;
            y = 89;
            break;
         case 5:
            x = 89;
            y = 180;
            break;
         default:
            break;
         }

         g.setClip(x + 12, y + 12, 10, 9);
         g.drawImage(this.balls_img, x + 12, y + 12, 0);
         break;
      // Ball choice: the cursor image is centred on the selected ball, one pixel up and left of
      // its 10-pixel box.
      case 7:
         render_cmd(g, -1, point_right_x);
         DrawMessage(g, 54);
         x = (int)(this.balls[game_num_sel_ball].x >> 7) + 12 - 5;
         y = (int)(this.balls[game_num_sel_ball].y >> 7) + 12 - 5;
         g.setClip(x - 1, y - 1, img_game_cursor_ball.getWidth(), img_game_cursor_ball.getHeight());
         g.drawImage(img_game_cursor_ball, x - 1, y - 1, 0);
         break;
      // Result: a draw, a tournament win or a player's win shows its message and returns here,
      // leaving soft key 1 as the only way on. Other outcomes show the shot summary and advance by
      // themselves after 1500 ms.
      case 8:
         render_cmd(g, point_left_x, -1);
         if(game_dr) {
            DrawGroundMessage(g, 93, -1, false, 11, 85, MESSAGE_H);
            return;
         }

         if(game_win_tourn) {
            g.setClip(0, 0, 176, 220);
            DrawGroundMessage(g, 55, 56, false, 11, 92, MESSAGE_H);
            return;
         }

         if(game_win_player1) {
            g.setClip(0, 0, 176, 220);
            // The tournament version uses the taller 60-pixel box at y 98 to fit the round line;
            // otherwise it uses 51 pixels at y 92.
            DrawGroundMessage(g, 50, 57, false, 11, 79 + (game_tourn_mode ? 19 : 13), game_tourn_mode ? MESSAGE_2H : MESSAGE_H);
            if(game_tourn_mode) {
               g.setColor(Pal.clWhite);
               if(game_tourn_place == 0) {
                  renderText(g, 0, 96, 70, 110, _Texts, _TextIndexes, 5);
               } else if(game_tourn_place == 1) {
                  renderText(g, 0, 97, 70, 110, _Texts, _TextIndexes, 5);
               } else {
                  // The round number is 2 to the power (8 - game_tourn_place) for nine opponents.
                  // Example: place 5 gives 8, and place 8 gives 1, which shows text 94 instead of
                  // a number.
                  int round = 1;
                  for(int i = 1; i <= this.game_opponents.length - game_tourn_place - 1; ++i) {
                     round *= 2;
                  }
                  if(round == 1) {
                     renderText(g, 0, 94, 70, 110, _Texts, _TextIndexes, 5);
                  } else {
                     // RenderSqared joins text 111, the number and text 95 into one centred line.
                     RenderSqared(g, 111, 95, round, 70, 107);
                  }
               }
            }

            return;
         }

         if(game_win_player2) {
            g.setClip(0, 0, 176, 220);
            DrawGroundMessage(g, 51, 57, false, 11, 79 + (game_tourn_mode ? 19 : 13), game_tourn_mode ? MESSAGE_2H : MESSAGE_H);
            if(game_tourn_mode) {
               if(game_tourn_place == 0) {
                  renderText(g, 0, 96, 70, 110, _Texts, _TextIndexes, 5);
               } else if(game_tourn_place == 1) {
                  renderText(g, 0, 97, 70, 110, _Texts, _TextIndexes, 5);
               } else {
                  int round = 1;
                  for(int i = 1; i <= this.game_opponents.length - game_tourn_place - 1; ++i) {
                     round *= 2;
                  }
                  if(round == 1) {
                     renderText(g, 0, 94, 70, 110, _Texts, _TextIndexes, 5);
                  } else {
                     RenderSqared(g, 111, 95, round, 70, 107);
                  }
               }
            }

            return;
         }

         // The label after the points value is chosen from its value: 1 or 21 use text 61, 2 to 4
         // use 62, and anything else uses 63, so 3 gives 62 and 22 gives 63.
         int _strPointsAdd;
         if(RulesAn.points == 1 || RulesAn.points == 21) {
            _strPointsAdd = 61;
         } else if(RulesAn.points > 1 && RulesAn.points <= 4) {
            _strPointsAdd = 62;
         } else {
            _strPointsAdd = 63;
         }

         // Only one message shows: a foul wins over a player change, and the points message
         // appears only for game types other than 0, 10 and 11.
         if(RulesAn.foul) {
            g.setClip(0, 0, 176, 220);
            DrawGroundMessage(g, 58, -1, false, 11, 85, MESSAGE_H);
         } else if(RulesAn.change_player) {
            g.setClip(0, 0, 176, 220);
            DrawGroundMessage(g, 59, 60, false, 11, 92, MESSAGE_H);
         } else if(game_type != 10 && game_type != 11 && game_type != 0) {
            g.setClip(0, 0, 176, 220);
            DrawGroundMessage(g, RulesAn.points, _strPointsAdd, true, 11, 85, MESSAGE_H);
         }

         // Auto-advance, doing the same steps as soft key 1 in keyPressed_Game. Resetting
         // game_get_res_time to MIN_VALUE afterwards keeps it from firing again.
         if(System.currentTimeMillis() - game_get_res_time > 1500L) {
            if(RulesAn.foul) {
               if(game_player_active == 0) {
                  if(game_fall_player1 < 2) {
                     ++game_fall_player1;
                  } else {
                     game_fall_player1 = 0;
                  }
               } else {
                  if(game_fall_player2 < 2) {
                     ++game_fall_player2;
                  } else {
                     game_fall_player2 = 0;
                  }
               }
            } else if(game_player_active == 0) {
               game_fall_player1 = 0;
            } else {
               game_fall_player2 = 0;
            }

            if(RulesAn.place_bitok) {
               this.place_bitok();
            }

            if(RulesAn.change_player) {
               game_player_active = game_player_active == 0 ? 1 : 0;
               if (game_type != 7 && game_type != 10 && game_type != 11) {
                   this.place_balls();
               }
            }

            if(RulesAn.place_bitok) {
               this.place_bitok();
               _bFullRepaint = true;
               this.game_state = 5;
               game_get_move_time = System.currentTimeMillis();
            } else {
               this.init_game_state();
            }

            game_get_res_time = Long.MIN_VALUE;
         }
         break;
      // Exit dialog over the frozen table; game time does not advance while it is open.
      case 9:
         this.RenderYesNo(g, 64, 65, 66);
         g.setClip(0, 0, 176, 220);
         g.setColor(0);
         break;
      // CPU turn: draws its aim line, with dots at i/20 of the vector, so it reaches about twice
      // the vector's length. For called-pocket games it also marks the chosen pocket and ball.
      case 10:
         g.setClip(12, 12, 94, 185);
         g.setColor(Pal.clWhite);

         for(int i = 1; i < 40; ++i) {
            g.drawLine((int)(this.balls[0].x >> 7) + 12 + (int)(i * this.cn / 20L), (int)(this.balls[0].y >> 7) + 12 + (int)(i * this.sn / 20L), (int)(this.balls[0].x >> 7) + 12 + (int)(i * this.cn / 20L), (int)(this.balls[0].y >> 7) + 12 + (int)(i * this.sn / 20L));
         }

         // Pocket offsets here differ slightly for the middle pockets (-7 and 91 at y 87) from the
         // player's cursor in state 6.
         if(render_cpu_sel_ball_and_lose) {
            switch(game_num_sel_lose) {
            case 0:
               x = -5;
               y = -5;
               break;
            case 1:
               x = -7;
               y = 87;
               break;
            case 2:
               x = -5;
               y = 180;
               break;
            case 3:
               x = 89;
               y = -5;
               break;
            case 4:
               x = 91;
               y = 87;
               break;
            case 5:
               x = 89;
               y = 180;
               break;
            default:
               break;
            }

            g.setClip(x + 12, y + 12, 10, 9);
            g.drawImage(this.balls_img, x + 12, y + 12, 0);
            x = (int)(this.balls[game_num_sel_ball].x >> 7) + 12 - 5;
            y = (int)(this.balls[game_num_sel_ball].y >> 7) + 12 - 5;
            g.setClip(x - 1, y - 1, img_game_cursor_ball.getWidth(), img_game_cursor_ball.getHeight());
            g.drawImage(img_game_cursor_ball, x - 1, y - 1, 0);
         }
         break;
      default:
         break;
      }

      int num_w = 3;
      int num_h = 7;
      // Ball numbers are cut from a strip of 3-pixel digits by clipping. Single digits use one
      // 4-pixel window shifted by 3 * i. Numbers 10 to 15 draw a "1", then the digit i - 10.
      // Example: ball 12 draws strip offset 3, then offset 6.
      if(game_view_num_balls) {
         for(int i = 1; i <= this.balls.length - 1; ++i) {
            if(this.balls[i].active) {
               g.setColor(Pal.clWhite);
               if(i >= 10) {
                  g.setClip((int)(this.balls[i].x >> 7) + 12 - num_w, (int)(this.balls[i].y >> 7) + 12 - num_h / 2, num_w, num_h);
                  g.drawImage(img_game_numbers_9, (int)(this.balls[i].x >> 7) + 12 - num_w * 2, (int)(this.balls[i].y >> 7) + 12 - num_h / 2, 0);
                  g.setClip((int)(this.balls[i].x >> 7) + 12, (int)(this.balls[i].y >> 7) + 12 - num_h / 2, num_w + 1, num_h);
                  g.drawImage(img_game_numbers_9, (int)(this.balls[i].x >> 7) + 12 - num_w * (i - 10), (int)(this.balls[i].y >> 7) + 12 - num_h / 2, 0);
               } else {
                  g.setClip((int)(this.balls[i].x >> 7) + 12 - num_w / 2 - 1, (int)(this.balls[i].y >> 7) + 12 - num_h / 2, num_w + 1, num_h);
                  g.drawImage(img_game_numbers_9, (int)(this.balls[i].x >> 7) + 12 - num_w / 2 - num_w * i - 1, (int)(this.balls[i].y >> 7) + 12 - num_h / 2, 0);
               }
            }
         }
      }

   }

   /**
    * Shows the waiting message, then requests the game scene. Loading the game images in
    * init_scene therefore happens on the next paint, with this message already on screen.
    */
   public final synchronized void render_waiting(Graphics a_g) {
      this.DrawGroundMessage(a_g, 98, -1, false, 29, 85, MESSAGE_H);
      this.m_iQuerySceneId = 2;
   }

   /**
    * First paint shows the first logo and starts a 3 s timer, then loads the second logo into the
    * same field. After 3 s it requests the loading scene (-2) and restarts the timer.
    */
   public final synchronized void render_logo(Graphics a_g) {
      if(this.first_paint) {
         a_g.setClip(0, 0, this.getWidth(), this.getHeight());
         a_g.drawImage(this.img_logo, 0, 0, 0);
         this.first_paint = false;
         this.time = System.currentTimeMillis();

         try {
            this.img_logo = Image.createImage("/logo_Game.png");
         } catch (Exception e) {
         }
      } else if(System.currentTimeMillis() - this.time >= 3000L) {
         this.m_iQuerySceneId = -2;
         this.first_paint = true;
         this.time = System.currentTimeMillis();
         System.gc();
      }

   }

   /**
    * Runs one loading step per call. The order matters: texts (1) come before anything using
    * copyText (6 and 7), and the frame tables (3) and matrix images (4) come before drawFrame is
    * used.
    */
   public final void Load_OnPhase(int aPhase)
	{
		try {
			switch (aPhase) {
			case 1 :/* texts*/
				C.loadTextSet();
				break;
			case 2 :/* fonts*/
				for (int i = 0; i < _FNT_COUNT; ++i) {
					loadFont(i);
				}
				break;
			case 3 :/* subanimations*/
				C.loadFrames();
				break;
			case 4 :/* R_Init*/
				C.R_Init();
				break;
			case 5 :/* Matrices*/
				LoadRes();
				break;
			case 6 :/* NAME_ACTIVE*/
				// loadSettings uses text 50 as the default name, so it needs the texts from phase
				// 1.
				loadSettings();
				break;
			case 7 :/* NAME_PASSIVE*/
                Player2Name_length = C.copyText(51, ArrPlayer2Name);
				break;
			case 8 :/* Snd*/
				Snd.prepare();
				break;
			case 9 :/* Snd2*/
				Snd.load2();
                // Holds the last phase until at least 3 s have passed since the loading scene
                // began, measured from the time render_logo stored.
                while (System.currentTimeMillis() - time < 3000L)
                {
                    Thread.yield();
                }
				break;
			default:
				break;
			}
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}

   /**
    * Each paint runs the next loading phase and grows the progress bar; after phase 9 it requests
    * the sound question (scene 20).
    */
   public final synchronized void render_logo_game(Graphics a_g) {
      a_g.setClip(0, 0, this.getWidth(), this.getHeight());
      a_g.drawImage(this.img_logo, 0, 0, 0);
      if(++load_phase > LOAD_NUMPHASES) {
         this.m_iQuerySceneId = 20;
      } else {
         a_g.setColor(Pal.clWhite);
         // The bar is 114 pixels at full width. Example: with load_startingphase 0, phase 3 draws
         // 114 * 3 / 9 = 38 pixels.
         a_g.fillRect(31, 200, 114 * (load_phase - load_startingphase) / (LOAD_NUMPHASES - load_startingphase), 13);
         this.Load_OnPhase(load_phase);
      }
   }

   /**
    * Game milliseconds, which stop while the exit dialog is open; used for key-hold timing.
    */
   public static long getSysTime() {
      return _lGameTime;
   }

   /**
    * Simulated time for trajectories, eight units per game millisecond.
    */
   public static long getSysTime1() {
      return _lGameTime*8L;
   }

   /**
    * Applies any pending scene request, then draws the current scene. Scenes drawn once into the
    * off-screen buffer (-3, 20) are copied to the screen each frame.
    */
   protected void paint(Graphics a_g) {

      if(C.device == DEVICE_3650) 
         System.gc();
      // The return from in-game help sets init_scene_false, so one paint skips init_scene and
      // play_view is cleared.
      if (!init_scene_false)
      {
         init_scene();
      }
      else
      {
            init_scene_false = false;
            play_view = false;
      }
      int point_left_x = 67;
      int point_right_x = 68;

      if(scene == SCENE_SETTINGS) {
         render_scene_menu(a_g, 73, point_left_x, point_right_x, m_arrItemTextSett, m_Set_iActiveItem, 0, _Texts, _TextIndexes);
         return;
      }
      switch(scene) {
      // The exit and sound questions were drawn into r_imgBuffer by init_scene; each frame only
      // copies that buffer.
      case -3:
      case 20:
         a_g.setClip(0, 0, 176, 220);
         a_g.drawImage(r_imgBuffer, 0, 0, ANC_TOPLEFT);
         break;
      case -2:
         this.render_logo_game(a_g);
         break;
      case 0:
         this.render_logo(a_g);
         break;
      case 1:
         render_scene_menu(a_g, 72, point_left_x, -1, this.has_rs_tourn ? m_arrItemText : m_arrItemText_noSave, m_MM_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      case 2:
         update_game();
         render_game(a_g);
         break;
      case 6:
         render_scene_menu(a_g, 76, point_left_x, point_right_x, m_arrItemTextHelp, m_Help_M_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      case 7:
         render_About(a_g);
         break;
      case 8:
         this.render_ChangeName(a_g);
         break;
      case 9:
         render_scene_menu(a_g, 74, point_left_x, point_right_x, m_arrItemTextDiff, m_Set_Diff_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      case 10:
         render_scene_menu(a_g, 75, point_left_x, point_right_x, m_arrItemTextSound, m_Set_Snd_iActiveItem, 1, _Texts, _TextIndexes);
         break;
      case 11:
         render_scene_menu(a_g, 71, point_left_x, point_right_x, m_arrItemTextGameType, m_Game_Type_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      case 13:
         render_scene_menu(a_g, 78, point_left_x, point_right_x, m_arrItemTextGameTypeTraining, m_Training_iActiveItem, 1, _Texts, _TextIndexes);
         break;
      case 14:
         render_scene_menu(a_g, 77, point_left_x, point_right_x, m_arrItemTextGameTypeMain, m_Game_Type_M_iActiveItem, 1, _Texts, _TextIndexes);
         break;
      case 15:
         render_scene_menu(a_g, 79, point_left_x, point_right_x, m_arrItemTextGameTypeMain_R, m_Game_Type_M_R_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      case 16:
         render_scene_menu(a_g, 80, point_left_x, point_right_x, m_arrItemTextGameTypeMain_A, m_Game_Type_M_A_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      // Builds the first help page in the buffer, sets the scroll range, then switches to scene
      // 19, which scrolls and copies the buffer.
      case 17:
         this.render_Help_Page(r_grBuffer);
         menu_current = 0;
         menu_modified = false;
         // With 25 wrapped lines and 11 visible, the first visible line can go from 0 to 14;
         // shorter texts give 0.
         menu_numitems = Math.max(0, help_numlines - HELP_NUMVISIBLELINES);
         this.m_iQuerySceneId = 19;
         break;
      case 18:
         render_scene_menu(a_g, 104, point_left_x, point_right_x, m_arrItemTextTableColour, m_Set_TableColour_iActiveItem, 0, _Texts, _TextIndexes);
         break;
      case 19:
         Help_Render(a_g);
         break;
      case 100:
         render_waiting(a_g);
         break;
      default:
         break;
      }

   }

   public boolean m_bInvalidate = true;
   public static final int[] RC_SCR = new int[]{0, 0, 176, 220};
   /**
    * Three key codes per key type, indexed by type * 3: left, right, up, down, fire, soft 1 and
    * soft 2. The digits 52, 54, 50, 56 and 53 are Canvas.KEY_NUM4, 6, 2, 8 and 5, so the keypad
    * works like the arrows and select. Unused slots hold 0.
    */
   public static final byte[] KEYS = new byte[]{-3, 52, 0, -4, 54, 0, -1, 50, 0, -2, 56, 0, -5, 53, 0, -6, 0, 0, -7, 0, 0};
   public static final int KT_LEFT = 0;
   public static final int KT_RIGHT = 1;
   public static final int KT_UP = 2;
   public static final int KT_DOWN = 3;
   public static final int KT_FIRE = 4;
   public static final int KT_SOFT1 = 5;
   public static final int KT_SOFT2 = 6;
   public static final int KT_ERASE = -8;
   public static boolean m_bUp = false;
   public static boolean m_bDown = false;
   public static int m_MM_iActiveItem = 0;
   public static int m_MM_iPreviousItem = 0;
   public static int m_Set_iActiveItem = 0;
   /**
    * Starts on item 1, which matches the default m_bGameDifficulty of 1; init_scene copies the
    * stored value here on entry.
    */
   public static int m_Set_Diff_iActiveItem = 1;
   public static int m_Set_Snd_iActiveItem = 0;
   public static int m_Game_Type_iActiveItem = 0;
   public static int m_Training_iActiveItem = 0;
   public static int m_Game_Type_M_iActiveItem = 0;
   public static int m_Game_Type_M_R_iActiveItem = 0;
   public static int m_Game_Type_M_A_iActiveItem = 0;
   public static int m_Help_M_iActiveItem = 0;
   public static int m_Set_TableColour_iActiveItem = 0;
   /**
    * Chooses the rules in get_result and the table setup in init_new_game: 0 uses six balls, 10
    * uses nine, 3 to 7 use the uncoloured 15-ball rack and a speed cap of 10, and 16 is the help
    * training.
    */
   public static int game_type = 0;
   public static int game_state_count = -1;
   /**
    * Pocket index 0 to 5: 0 to 2 down the left side, 3 to 5 down the right.
    */
   public static int game_num_sel_lose = 0;
   public static int game_num_sel_ball = 1;
   public int _M_iActiveMenuItem = 1;
   public int _M_iOldActiveMenuItem = -1;
   public static boolean m_Flag_PrR = false;
   public static boolean m_Flag_PrL = false;
   /**
    * Player names as raw font glyph bytes, with lengths in the matching length fields.
    */
   public static byte[] ArrPlayerName = new byte[88];
   public static byte[] ArrPlayer2Name = new byte[88];
   public static byte PlayerName_length;
   public static byte Player2Name_length;
   /**
    * Static fields initialise in the order written, so urlTrue is still false here. The main menu
    * is therefore {0, 1, 3, 4, 5, 6} with a saved tournament and {1, 3, 4, 5, 6} without.
    */
   static byte[] m_arrItemText = (C.urlTrue? new byte[]{0, 1, 2, 3, 4, 5, 6} : new byte[]{0, 1, 3, 4, 5, 6});
   static byte[] m_arrItemText_noSave = (C.urlTrue? new byte[]{1, 2, 3, 4, 5, 6} : new byte[]{1, 3, 4, 5, 6});
   static byte[] m_arrItemTextSett = new byte[]{7, 8, 9, 99};
   static byte[] m_arrItemTextDiff = new byte[]{10, 11, 12};
   static byte[] m_arrItemTextSound = new byte[]{13, 14};
   static byte[] m_arrItemTextTableColour = new byte[]{100, 101, 102};
   public short[] m_dataInfo;
   public static String m_TextGameInfo = "";
   static byte[] m_arrItemTextHelp = new byte[]{15};
   public static int _bHelpV = 0;
   public static final int _bGame = 0;
   public static final int _bHelp = 1;
   public short[] m_dataHelp;
   /**
    * Help text id per help index. Every entry is 20, so each game type opens the same text.
    */
   static byte[] m_TextHelp = new byte[]{20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
   static byte[] m_arrItemTextAbout = new byte[]{105, 106, 21, 22, 23, 24, 25, 26};
   static byte[] m_arrItemTextGameType = new byte[]{27, 28, 29, 30, 31};
   static byte[] m_arrItemTextGameTypeTraining = new byte[]{32, 34};
   static byte[] m_arrItemTextGameTypeMain = new byte[]{52};
   static byte[] m_arrItemTextGameTypeMain_R = new byte[]{37, 38, 39, 40, 41};
   static byte[] m_arrItemTextGameTypeMain_A = new byte[]{42, 43, 44, 45, 46, 47, 48, 49};
   public static final int SCORES_COUNT = 10;
   /**
    * Initial high-score table values, highest first.
    */
   public static int[] m_arrScoreValues = new int[]{386, 232, 201, 120, 87, 20, 8, 7, 3, 0};
   public static int[] m_arrScoreOrders = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
   /**
    * Pending scene request. Handlers set a scene number, the next paint applies it in init_scene,
    * and -1 means nothing is pending.
    */
   public int m_iQuerySceneId = 0;
   public int m_iOldSceneInd = m_iQuerySceneId;
   public int m_iQuerySceneIdHelpText = 0;
   public int _idHelpText = 0;
   public static int m_INP_iOldX = 0;
   public static int m_INP_iOldY = 0;
   public static int m_INP_iActiveX = 0;
   public static int m_INP_iActiveY = 0;
   private static final int FRAME_HEIGH = 16;
   private static final int FRAME_INDENT = 10;

   /**
    * True when the key code equals any of the three codes listed for the type. Example: (54, 1)
    * checks KEYS[3] = -4, then finds 54 at KEYS[4].
    */
   public static final boolean isKeyPressed(int a_iKeyCode, int a_iType) {
      int iIndex = a_iType * 3;

      if(C.KEYS[iIndex] == a_iKeyCode) {
         return true;
      }

      if(C.KEYS[iIndex + 1] != a_iKeyCode && C.KEYS[iIndex + 2] != a_iKeyCode) {
         return false;
      }

      return true;
   }

   /**
    * Centres the title text horizontally at x 173 with anchor 2... rather, right-aligns it at x
    * 173, y 4; a title id of 0 or less draws nothing.
    */
   public static void render_Title(Graphics g, int str){
      if (str>0)
      renderText(g, 0, str, 173, 4, _Texts, _TextIndexes, 2);
   }

   /**
    * Fills the given rectangle with black under a full-screen clip.
    */
   public static final void RenderTexture(Graphics a_g, int aX, int aY, int cX, int cY, int cW, int cH) {
      a_g.setColor(0);
      a_g.setClip(0, 0, 176, 220);
      a_g.fillRect(cX, cY, cW, cH);
   }

   /**
    * Draws the menu background: a black screen, light top and bottom bars, and a border strip
    * tiled from the left half of img_menu_4. Type 0 adds a framed content panel; type 1 adds a
    * highlight strip at y 99 or 120 for the two-item layout of render_text_menu.
    */
   public void render_ground_menu(Graphics a_g, int type, int iActiveItem)
   {
      RenderTexture(a_g, 0,0,0,0, 176, 220);
      a_g.setClip(0, 0, 176, 220);
      a_g.setColor(Pal.clBackGroundLight);
      a_g.fillRect(0,0,176,13);
      a_g.fillRect(0,207,176,13);
      a_g.setColor(Pal.clBackGroundLightFrame);
      a_g.drawRect(0,0,175,13);
      a_g.drawRect(0,207,175,12);

      // top and bottom bars
      if (img_menu_4!=null)
      for(int i = 0; i < 176; i += img_menu_4.getWidth()/2)
      {
         // Clipping to half the image width draws only its left half at each step.
         a_g.setClip(i, 0,img_menu_4.getWidth()/2, img_menu_4.getHeight());
         a_g.drawImage(img_menu_4, i, 0, 0);
         a_g.setClip(i, 220-img_menu_4.getHeight(),img_menu_4.getWidth()/2, img_menu_4.getHeight());
         a_g.drawImage(img_menu_4, i, 220-img_menu_4.getHeight(), 0);
      }
      a_g.setClip(0,0,176,220);

      // Panel height comes from the menu images' heights, so those images must be loaded; LoadRes
      // loads them whenever the main menu is entered.
      if (type == 0)
      {
         int iX = MENU_X_INDENT;
         int iY = img_menu_0.getHeight() + 3 - 1;
         int iW = 168;
         int iH = 220 - img_menu_0.getHeight() - 13 - img_menu_3.getHeight() - 9;
         a_g.setColor(Pal.clBackGroundLight);
         a_g.fillRect(iX, iY, iW, iH);
         a_g.setColor(Pal.clBackGroundLightFrame);
         a_g.drawRect(iX, iY, iW-2, iH-2);
         a_g.setColor(0);
         a_g.drawRect(iX-1, iY-1, iW, iH);
      }
      // Matches render_text_menu's two-item rows: text at 105 for item 0 and 126 for item 1.
      if (type == 1)
         {
            int iY = iActiveItem==0?99:120;
            for(int i = 1; i < 176; i += img_menu_4.getWidth()/2)
            {
               a_g.setClip(i, iY-2, Math.min(img_menu_4.getWidth()/2,176-i-1),img_menu_4.getHeight());
               a_g.drawImage(img_menu_4, i - img_menu_4.getWidth()/2 , iY-2, 0);
            }
         }
   }

   /**
    * Softkey labels on the bottom line: the left one is anchored bottom-left at x 2, the right one
    * bottom-right at x 174; an id of 0 or less is skipped.
    */
   public static void render_cmd(Graphics g, int left, int right) {
      if(left > 0) {
         renderText(g, 0, left, 2, 218, _Texts, _TextIndexes, 8);
      }

      if(right > 0) {
         renderText(g, 0, right, 174, 218, _Texts, _TextIndexes, 10);
      }

   }

   /**
    * Draws a list centred on the active item at y 114 with neighbours 18 pixels apart, wrapping
    * around the list. Two-item lists use fixed rows instead, with the highlight drawn by
    * render_ground_menu.
    */
   protected final void render_text_menu(Graphics a_g, byte[] _arrItemText, int _iActiveItem) {
      int FH = 18;
      int NUM = _arrItemText.length;
      // Neighbours shown on each side: NUM2 - 1. Example: 5 items give NUM2 3, so two above and
      // two below; 8 items give 4, so seven of the eight rows show.
      int NUM2 = Math.min((NUM + 1) / 2, 5);
      int iYC = 114;
      if(NUM != 2) {
         a_g.setColor(Pal.clMenuCursor);
         Utils.setClip(a_g, RC_SCR);

         // Tiles the highlight strip behind the active row, drawing the right half of img_menu_4
         // at each step.
         for(int i = 6; i < 170; i += this.img_menu_4.getWidth()/2) {
             a_g.setClip(i, 105, Math.min(img_menu_4.getWidth()/2, 170-i-1),img_menu_4.getHeight());
             a_g.drawImage(this.img_menu_4, i-img_menu_4.getWidth()/2, 105, 0);
         }

         renderText(a_g, 0, _arrItemText[_iActiveItem], 88, iYC, _Texts, _TextIndexes, 5);
         for(int i = 1; i < NUM2; ++i) {
            // Neighbour indices pass through Utils.cutPeriods with the item count, so the list
            // runs on past its ends.
            renderText(a_g, 0, _arrItemText[Utils.cutPeriods(_iActiveItem - i, NUM)], 88, iYC - FH * i, _Texts, _TextIndexes, 5);
            renderText(a_g, 0, _arrItemText[Utils.cutPeriods(_iActiveItem + i, NUM)], 88, iYC + FH * i, _Texts, _TextIndexes, 5);
         }
      } else if(_iActiveItem == 0) {
         renderText(a_g, 0, _arrItemText[_iActiveItem], 88, iYC - 9, _Texts, _TextIndexes, 5);
         renderText(a_g, 0, _arrItemText[_iActiveItem + 1], 88, iYC + 12, _Texts, _TextIndexes, 5);
      } else if(_iActiveItem == 1) {
         renderText(a_g, 0, _arrItemText[_iActiveItem], 88, iYC + 12, _Texts, _TextIndexes, 5);
         renderText(a_g, 0, _arrItemText[_iActiveItem - 1], 88, iYC - 9, _Texts, _TextIndexes, 5);
      }

   }

   /**
    * Applies a pending scene request: frees and loads images, prepares per-scene values, then
    * makes the request current. With nothing pending (-1) it returns at once, so calling it every
    * paint is cheap.
    */
   protected final void init_scene()
   {
      // Choosing the site entry asks the platform to open url, then closes the application.
      if(this.m_iQuerySceneId==SCENE_HIGHSCORES)
      {
          try
          {
             M._instance.platformRequest(url);
          }
          catch(Exception _e)
          {
             _e.printStackTrace();
          }
          M._instance.destroyApp(true);
      }
      switch(this.m_iQuerySceneId) 
      {
      case -3:
            render_ground_menu(r_grBuffer, 0, 0);
            render_Title(r_grBuffer, 113);
            RenderYesNo(r_grBuffer, 64, 65, 66);
            break;
      case -1:
            return;
      // The first visit plays the opening sound. Later visits come from a game, so LoadRes swaps
      // game images back out for menu images. The tournament store check picks the main menu's
      // item list.
      case 1:
        if (first_main_menu_visit)
        {
          Snd.sndPlay(0);
          first_main_menu_visit = false;
        } else {LoadRes();}
        this.has_rs_tourn = Utils.hasRS(RS_TOURNAMENT);
         break;
      // Starting a game: menu images are dropped before the game images load, so both sets are
      // never held at once.
      case 2:
         _bFullRepaint = true;
         try {

            this.img_menu_arrows_MainMenu = null;
            img_arrows_scroll_text = null;
            this.img_menu_0 = null;
            this.img_menu_1 = null;
            this.img_menu_2 = null;
            this.img_menu_3 = null;
            this.img_menu_4 = null;
            this.img_menu_ground = null;
            this.img_menu_curs = null;
            System.gc();

            // Game images load only when missing, so the table colour takes effect after LoadRes
            // has cleared them on the way through the menu.
            if (img_game_table==null || img_game_big_ball==null) {
               img_game_table = Image.createImage("/t"+m_bTableColor+".png");
               img_game_ground_text = Image.createImage("/game_gr_txt.png");
               img_game_cursor_ball = Image.createImage("/cursor.png");
               img_game_numbers = Image.createImage("/0_3.png");
               img_game_numbers_9 = Image.createImage("/0_9_2.png");
               this.balls_img = Image.createImage("/boll.png");
               this.balls_matrix_img = Image.createImage("/balls_matrix.png");
               this.img_game_kiy = Image.createImage("/kiy.png");
               this.img_game_big_ball = Image.createImage("/boll2.png");
               this.img_ball_shadow = Image.createImage("/shodou_boll.png");
            }

            // Rest position of the cue sprite, below the two player panels and the large ball
            // image; it needs the images loaded just above.
            key_pos_y_def = img_game_ground_text.getHeight() * 2 + 10 + img_game_big_ball.getHeight() + 3;
            key_pos_x_def = 147 - img_game_kiy.getWidth() / 2;
            key_pos_x = key_pos_x_def;
            key_pos_y = key_pos_y_def;

            // A new game starts in placement (state 5), with the 500 ms CPU timer running.
            init_new_game();

            _bFullRepaint = true;
            game_state = 5;
            game_get_move_time = System.currentTimeMillis();

         } catch (IOException e) {
            e.printStackTrace();
         }
         break;
      // Copies the stored name into the edit buffer so editing starts from it.
      case 8:
    	  enter_length = PlayerName_length;
    	  System.arraycopy(C.ArrPlayerName, 0, C.enter_text, 0,
          		C.PlayerName_length);
    	  break;
      case 9:
         m_Set_Diff_iActiveItem = m_bGameDifficulty;
    	  break;
      case 10:
         m_Set_Snd_iActiveItem = Snd._bEnabled ? 0 : 1;
       break;
      // Opened from a game, the help page needs the menu images, so game images are freed first.
      // The return in keyPressed_Help_Type loads them again.
      case 17:
         if (play_view)
         {
            try {
               img_game_table = null;
               this.balls_img = null;
               this.balls_matrix_img = null;
               this.img_game_kiy = null;
               this.img_game_big_ball = null;
               img_game_ground_text = null;
               img_game_cursor_ball = null;
               img_game_numbers = null;
               img_game_numbers_9 = null;
               System.gc();

               if (img_logo==null || img_menu_3==null) {
                  this.img_menu_arrows_MainMenu = Image.createImage("/strelka_menu.png");
                  img_arrows_scroll_text = Image.createImage("/menu_arrows.png");
                  this.img_menu_0 = Image.createImage("/menu0.png");
                  this.img_menu_1 = Image.createImage("/menu1.png");
                  this.img_menu_2 = Image.createImage("/menu2.png");
                  this.img_menu_3 = Image.createImage("/menu3.png");
                  this.img_menu_4 = Image.createImage("/menu.png");
                  this.img_menu_ground = Image.createImage("/menu_board_1.png");
                  this.img_menu_curs = Image.createImage("/menu_board_2.png");
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
         // Wraps the selected help text before paint draws it in scene 17.
         Help_WrapText(m_TextHelp[m_iQuerySceneIdHelpText]);
         System.gc();
         break;
      case 18:
         m_Set_TableColour_iActiveItem = m_bTableColor;
         break;
      case 20:
            render_ground_menu(r_grBuffer, 0, 0);
            render_Title(r_grBuffer, 75);
            RenderYesNo(r_grBuffer, 112, 65, 66);
            break;
      default:
         break;
      }

      // The request becomes the current scene and the request slot is cleared; m_bInvalidate makes
      // name entry redraw fully on entry.
      this.scene = this.m_iQuerySceneId;
      _idHelpText = m_iQuerySceneIdHelpText;
      this.m_iQuerySceneId = -1;
      this.m_bInvalidate = true;

   }

   /**
    * Sets up object balls in racks of 15, 14, 9 or 6. Positions are fixed point with x 27 to 67
    * pixels in 5-pixel steps and rows 10 pixels apart. The rack's apex is at y 51, facing the cue
    * ball at 138.
    */
   public void make_piramid(int count_ball, boolean color) {
      int _h = 10;
      int y_def = 5;
      if(count_ball == 15) {
         // Only the 15-ball rack replaces the cue ball; its idx is 8 when coloured and 7 for the
         // uncoloured rack.
         this.balls[0] = new Ball(6016L, 17664L, 0L, 0L, color ? 8 : 7);
         // The 15-ball triangle, by row: y 51 holds ball 1; y 41 holds 5 and 6; y 31 holds 7, 15
         // and 8; y 21 holds 9, 14, 13 and 10; y 11 holds 2, 4, 12, 11 and 3.
         this.balls[1] = new Ball(6016L, 46 + y_def << 7, 0L, 0L, color ? 3 : 8);
         this.balls[2] = new Ball(3456L, 46 - 4 * _h + y_def << 7, 0L, 0L, color ? 1 : 8);
         this.balls[3] = new Ball(8576L, 46 - 4 * _h + y_def << 7, 0L, 0L, color ? 2 : 8);
         this.balls[4] = new Ball(4736L, 46 - 4 * _h + y_def << 7, 0L, 0L, color ? 0 : 8);
         this.balls[5] = new Ball(5376L, 46 - _h + y_def << 7, 0L, 0L, color ? 4 : 8);
         this.balls[6] = new Ball(6656L, 46 - _h + y_def << 7, 0L, 0L, color ? 5 : 8);
         this.balls[7] = new Ball(4736L, 46 - 2 * _h + y_def << 7, 0L, 0L, color ? 6 : 8);
         this.balls[8] = new Ball(7296L, 46 - 2 * _h + y_def << 7, 0L, 0L, color ? 7 : 8);
         this.balls[9] = new Ball(4096L, 46 - 3 * _h + y_def << 7, 0L, 0L, color ? 1 : 8);
         this.balls[10] = new Ball(7936L, 46 - 3 * _h + y_def << 7, 0L, 0L, color ? 2 : 8);
         this.balls[11] = new Ball(7296L, 46 - 4 * _h + y_def << 7, 0L, 0L, color ? 3 : 8);
         this.balls[12] = new Ball(6016L, 46 - 4 * _h + y_def << 7, 0L, 0L, color ? 4 : 8);
         this.balls[13] = new Ball(6656L, 46 - 3 * _h + y_def << 7, 0L, 0L, color ? 5 : 8);
         this.balls[14] = new Ball(5376L, 46 - 3 * _h + y_def << 7, 0L, 0L, color ? 6 : 8);
         this.balls[15] = new Ball(6016L, 46 - 2 * _h + y_def << 7, 0L, 0L, color ? 0 : 8);

         for(int i = 0; i < 16; ++i) {
            this.old_pos[i][0] = this.balls[i].x;
            this.old_pos[i][1] = this.balls[i].y;
         }

         // For game types outside 3 to 7, balls 9 to 15 are flagged animated, which also selects
         // the second half of color_tbl for their trajectory lines.
         if(game_type < 3 || game_type > 7) {
            this.balls[9].animated = true;
            this.balls[10].animated = true;
            this.balls[11].animated = true;
            this.balls[12].animated = true;
            this.balls[13].animated = true;
            this.balls[14].animated = true;
            this.balls[15].animated = true;
         }
      } else if(count_ball == 14) {
         this.balls[2] = new Ball(5376L, 46 - _h + y_def << 7, 0L, 0L, 1);
         this.balls[3] = new Ball(6656L, 46 - _h + y_def << 7, 0L, 0L, 2);
         this.balls[4] = new Ball(4736L, 46 - 2 * _h + y_def << 7, 0L, 0L, 3);
         this.balls[5] = new Ball(6016L, 46 - 2 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[6] = new Ball(7296L, 46 - 2 * _h + y_def << 7, 0L, 0L, 5);
         this.balls[7] = new Ball(4096L, 46 - 3 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[8] = new Ball(5376L, 46 - 3 * _h + y_def << 7, 0L, 0L, 7);
         this.balls[9] = new Ball(6656L, 46 - 3 * _h + y_def << 7, 0L, 0L, 1);
         this.balls[10] = new Ball(7936L, 46 - 3 * _h + y_def << 7, 0L, 0L, 2);
         this.balls[11] = new Ball(3456L, 46 - 4 * _h + y_def << 7, 0L, 0L, 3);
         this.balls[12] = new Ball(4736L, 46 - 4 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[13] = new Ball(6016L, 46 - 4 * _h + y_def << 7, 0L, 0L, 5);
         this.balls[14] = new Ball(7296L, 46 - 4 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[15] = new Ball(8576L, 46 - 4 * _h + y_def << 7, 0L, 0L, 0);

         for(int i = 0; i < 16; ++i) {
            this.old_pos[i][0] = this.balls[i].x;
            this.old_pos[i][1] = this.balls[i].y;
         }

         if(game_type < 3 || game_type > 7) {
            this.balls[9].animated = true;
            this.balls[10].animated = true;
            this.balls[11].animated = true;
            this.balls[12].animated = true;
            this.balls[13].animated = true;
            this.balls[14].animated = true;
            this.balls[15].animated = true;
         }
      } else if(count_ball == 9) {
         this.balls[1] = new Ball(6016L, 46 + y_def << 7, 0L, 0L, 0);
         this.balls[2] = new Ball(5376L, 46 - _h + y_def << 7, 0L, 0L, 1);
         this.balls[3] = new Ball(6656L, 46 - _h + y_def << 7, 0L, 0L, 2);
         this.balls[4] = new Ball(4736L, 46 - 2 * _h + y_def << 7, 0L, 0L, 3);
         this.balls[5] = new Ball(6656L, 46 - 3 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[6] = new Ball(7296L, 46 - 2 * _h + y_def << 7, 0L, 0L, 5);
         this.balls[7] = new Ball(6016L, 46 - 4 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[8] = new Ball(5376L, 46 - 3 * _h + y_def << 7, 0L, 0L, 7);
         this.balls[9] = new Ball(6016L, 46 - 2 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[10] = new Ball(7936L, 46 - 3 * _h + y_def << 7, 0L, 0L, 2);
         this.balls[11] = new Ball(3456L, 46 - 4 * _h + y_def << 7, 0L, 0L, 3);
         this.balls[12] = new Ball(4736L, 46 - 4 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[13] = new Ball(4096L, 46 - 3 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[14] = new Ball(7296L, 46 - 4 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[15] = new Ball(8576L, 46 - 4 * _h + y_def << 7, 0L, 0L, 0);

         for(int i = 0; i < 16; ++i) {
            this.old_pos[i][0] = this.balls[i].x;
            this.old_pos[i][1] = this.balls[i].y;
         }

         // Balls removed before play get lose 0, the same marker my_run uses for pocketed balls,
         // and active false.
         this.balls[13].active = false;
         this.balls[13].lose = 0;
         this.balls[11].active = false;
         this.balls[11].lose = 0;
         this.balls[12].active = false;
         this.balls[12].lose = 0;
         this.balls[14].active = false;
         this.balls[14].lose = 0;
         this.balls[15].active = false;
         this.balls[15].lose = 0;
         this.balls[10].active = false;
         this.balls[10].lose = 0;
         this.balls[9].animated = true;
      } else if(count_ball == 6) {
         this.balls[1] = new Ball(6016L, 46 + y_def << 7, 0L, 0L, 0);
         this.balls[2] = new Ball(5376L, 46 - _h + y_def << 7, 0L, 0L, 1);
         this.balls[3] = new Ball(6656L, 46 - _h + y_def << 7, 0L, 0L, 2);
         this.balls[4] = new Ball(4736L, 46 - 2 * _h + y_def << 7, 0L, 0L, 3);
         this.balls[5] = new Ball(7296L, 46 - 2 * _h + y_def << 7, 0L, 0L, 5);
         this.balls[6] = new Ball(6016L, 46 - 2 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[7] = new Ball(4096L, 46 - 3 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[8] = new Ball(5376L, 46 - 3 * _h + y_def << 7, 0L, 0L, 7);
         this.balls[9] = new Ball(6656L, 46 - 3 * _h + y_def << 7, 0L, 0L, 1);
         this.balls[10] = new Ball(7936L, 46 - 3 * _h + y_def << 7, 0L, 0L, 2);
         this.balls[11] = new Ball(3456L, 46 - 4 * _h + y_def << 7, 0L, 0L, 3);
         this.balls[12] = new Ball(4736L, 46 - 4 * _h + y_def << 7, 0L, 0L, 4);
         this.balls[13] = new Ball(6016L, 46 - 4 * _h + y_def << 7, 0L, 0L, 5);
         this.balls[14] = new Ball(7296L, 46 - 4 * _h + y_def << 7, 0L, 0L, 6);
         this.balls[15] = new Ball(8576L, 46 - 4 * _h + y_def << 7, 0L, 0L, 0);

         for(int i = 0; i < 16; ++i) {
            this.old_pos[i][0] = this.balls[i].x;
            this.old_pos[i][1] = this.balls[i].y;
         }

         for(int i = 7; i < 16; ++i) {
            this.balls[i].active = false;
            this.balls[i].lose = 0;
         }
      }

   }

   /**
    * Resets the match: speed cap, aim, flags, scores, foul counters, the starting player and the
    * opponent's name. It then places the cue ball and racks the balls for game_type.
    */
   protected void init_new_game() {
      if(game_type >= 3 && game_type <= 7) {
         game_max_speed = 10;
      } else {
         game_max_speed = 21;
      }
      deg = 0;
      if(game_type == 7) {
         RulesAn.amer_first_hit = true;
      }

      game_win_player1 = false;
      game_win_player2 = false;
      game_win_tourn = false;
      game_dr = false;
      game_score_player1 = 0;
      game_score_player2 = 0;
      game_fall_player1 = 0;
      game_fall_player2 = 0;
      // Help mode always starts with player 0; otherwise Utils.rndInt(1) picks the starting
      // player.
      game_player_active = game_help_mode?0:Utils.rndInt(1);
      // In a tournament the saved place decides the opponent, named by text 84 + place; otherwise
      // a name is picked at random from text 84 upward.
      if(game_tourn_mode) {
         load_tournament();
         Player2Name_length = copyText(84 + game_tourn_place, ArrPlayer2Name);
      } else {
          Player2Name_length = copyText(84 + Utils.rndInt(8), ArrPlayer2Name);
      }

      RulesAn.player1_group = -1;
      RulesAn.player2_group = -1;
      RulesAn.first_intern = true;
      // Cue ball at 47, 138 pixels; the 15-ball rack replaces it again with its own colour index.
      this.balls[0] = new Ball(6016L, 17664L, 0L, 0L, 8);
      if(game_type >= 3 && game_type <= 7) {
         this.make_piramid(15, false);
      } else if(game_type == 10) {
         this.make_piramid(9, true);
      } else if(game_type == 0) {
         this.make_piramid(6, true);
      } else {
         this.make_piramid(15, true);
      }

      // Only game type 10 lets the cue ball be placed anywhere; the others keep it at or below its
      // start line.
      MOVING_BALL_IN_HOUSE = game_type != 10;
   }

   /**
    * Chooses the next phase after a shot or placement: aiming, ball choice, pocket choice, or the
    * CPU's turn (state 10). For the CPU it also stores StupidAi's ball, pocket and aim.
    */
   protected void init_game_state() {
      if(game_help_mode)
      {
         this.game_state = 1;
         return;
      }
      // StupidAi's choices are copied into the shared selection fields, so render_game can show
      // the CPU's pocket and ball.
      if(playing_with_cpu && game_player_active == 1) {
         StupidAi.do_something(this.balls);
         game_num_sel_ball = StupidAi.ball;
         game_selectted_ball = game_num_sel_ball;
         game_num_sel_lose = StupidAi.lose;
         game_selectted_lose = game_num_sel_lose;
         // The CPU's aim vector is 10% longer than StupidAi's; for example a vx of 200 gives cn
         // 220.
         this.cn = StupidAi.vx * 110L / 100L;
         this.sn = StupidAi.vy * 110L / 100L;
         this.game_state = 10;
      }

      // Game types outside this list do not call pockets: play goes to aiming, except type 7 after
      // its first shot, which asks for a ball first.
      if(game_type != 2 && game_type != 3 && game_type != 4 && game_type != 5 && game_type != 8 && game_type != 9 && game_type != 11) {
         render_cpu_sel_ball_and_lose = false;
         if(game_type == 7) {
            if(!RulesAn.amer_first_hit) {
               int num = -1;
               // The loop runs downward and keeps overwriting num, so it ends on the lowest active
               // ball from 1 to 15, or -1 if none is active.
               for (int k = 15; k >=1; k--) {
                  if (this.balls[k].active) {
                     num = k;
                  }
               }
               game_num_sel_ball = num;
               this.game_state = playing_with_cpu && game_player_active == 1 ? 10 : 7;
            } else {
               this.game_state = playing_with_cpu && game_player_active == 1 ? 10 : 1;
            }
         } else {
            this.game_state = playing_with_cpu && game_player_active == 1 ? 10 : 1;
         }
      } else {
         // Called-pocket games show the CPU's choice and normally ask the player for a pocket
         // (state 6).
         render_cpu_sel_ball_and_lose = true;
         // Types 3 to 5 skip pocket choice while RulesAn.first_intern is set and go straight to
         // aiming.
         if(game_type >= 3 && game_type <= 5 && RulesAn.first_intern) {
            render_cpu_sel_ball_and_lose = false;
            if(playing_with_cpu && game_player_active == 1) {
               this.game_state = 10;
            } else {
               game_selectted_ball = game_num_sel_ball;
               this.game_state = 1;
            }

            return;
         }

         if(game_type == 11 && !RulesAn.eightball_last_hit) {
            RulesAn.eightball_last_hit = false;
            render_cpu_sel_ball_and_lose = false;
            this.game_state = playing_with_cpu && game_player_active == 1 ? 10 : 1;
            return;
         }

         // Ball choice follows pocket choice through the fire key in keyPressed_Game.
         this.game_state = playing_with_cpu && game_player_active == 1 ? 10 : 6;
      }

      // Starts the one-second pause before the CPU shoots in update_game.
      if(this.game_state == 10) 
      {
         time_render_cpu_state = System.currentTimeMillis();
      }

   }

   /**
    * Per-frame motion run from paint before drawing: the cue pull and stroke, cue-ball placement,
    * and the CPU's delayed shot.
    */
   protected void update_game() {
      switch(this.game_state) {
      // Pulls the cue 5 pixels per frame while fire is held, up to about 210; from a rest of 121
      // it stops at 211.
      case 3:
         if(this.key_pos_y < 210) {
            this.key_pos_y += 5;
         }
         break;
      // Drives the cue back 40 pixels per frame, snapping to rest on the last step. Example: a
      // pull of 90 goes 50, then 10, then rest; the next frame sets key_finished_motion.
      case 4:
         if(this.key_pos_y > this.key_pos_y_def ) {
            if(this.key_pos_y - this.key_pos_y_def > 40) {
               this.key_pos_y -= 40;
            } else {
               this.key_pos_y = this.key_pos_y_def;
            }
         } else {
            key_finished_motion = true;
         }
         break;
      // Moves the cue ball one step per frame for each held arrow. A step that would overlap
      // another ball is lengthened until clear, so the ball hops past it. A hop that would leave
      // the allowed area is dropped.
      case 5:
         if(moving_left) {
            // Step sizes grow with hold time: the first candidate is 2 pixels within one second, 4
            // up to 1.5 s, and 6 after that, growing again by the same amount after each blocked
            // candidate.
            while(this.finding) {
               if(getSysTime() - this.time_move_bit <= 1000L) {
                  this.step++;
               } else if(getSysTime() - this.time_move_bit <= 1500L) {
                  this.step += 3;
               } else {
                  this.step += 5;
               }

               // Blocked when the candidate x lies within one ball diameter of ball i and the
               // current y is also within one diameter.
               for(int i = 1; i <= 15; ++i) {
                  if(this.balls[0].x - (this.step << 7) < this.balls[i].x + Update.BALL_D && this.balls[0].x - (this.step << 7) > this.balls[i].x - Update.BALL_D && this.balls[0].y > this.balls[i].y - Update.BALL_D && this.balls[0].y < this.balls[i].y + Update.BALL_D) {
                     this.not_moving = true;
                  }
               }

               if(this.not_moving) {
                  this.not_moving = false;
               } else {
                  this.finding = false;
                  // A move past the edge is not shortened; the ball just stays where it is this
                  // frame.
                  if(this.balls[0].x - (this.step << 7) >= Update.MIN_XY) {
                     this.balls[0].x -= this.step << 7;
                  }
               }
            }

            // Resets for the next direction or frame.
            this.finding = true;
            this.step = this.step_def;
         }

         if(moving_right) {
            while(this.finding) {
               if(getSysTime() - this.time_move_bit <= 1000L) {
                  this.step++;
               } else if(getSysTime() - this.time_move_bit <= 1500L) {
                  this.step += 3;
               } else {
                  this.step += 5;
               }

               for(int i = 1; i <= 15; ++i) {
                  if(this.balls[0].x + (this.step << 7) < this.balls[i].x + Update.BALL_D && this.balls[0].x + (this.step << 7) > this.balls[i].x - Update.BALL_D && this.balls[0].y > this.balls[i].y - Update.BALL_D && this.balls[0].y < this.balls[i].y + Update.BALL_D) {
                     this.not_moving = true;
                  }
               }

               if(this.not_moving) {
                  this.not_moving = false;
               } else {
                  this.finding = false;
                  if(this.balls[0].x + (this.step << 7) <= Update.MAX_X) {
                     this.balls[0].x += this.step << 7;
                  }
               }
            }

            this.finding = true;
            this.step = this.step_def;
         }

         if(moving_up) {
            while(this.finding) {
               if(getSysTime() - this.time_move_bit <= 1000L) {
                  this.step++;
               } else if(getSysTime() - this.time_move_bit <= 1500L) {
                  this.step += 3;
               } else {
                  this.step += 5;
               }

               for(int i = 1; i <= 15; ++i) {
                  if(this.balls[0].y - (this.step << 7) > this.balls[i].y - Update.BALL_D && this.balls[0].y - (this.step << 7) < this.balls[i].y + Update.BALL_D && this.balls[0].x - Update.BALL_D < this.balls[i].x && this.balls[0].x + Update.BALL_D > this.balls[i].x) {
                     this.not_moving = true;
                  }
               }

               if(this.not_moving) {
                  this.not_moving = false;
               } else {
                  this.finding = false;
                  // Up is limited to the start line (17664, that is 138 << 7) while
                  // MOVING_BALL_IN_HOUSE is set, and to the table edge otherwise.
                  if(this.balls[0].y - (this.step << 7) >= (MOVING_BALL_IN_HOUSE ? 17664L : Update.MIN_XY)) {
                     this.balls[0].y -= this.step << 7;
                  }
               }
            }

            this.finding = true;
            this.step = this.step_def;
         }

         if(moving_down) {
            while(this.finding) {
               if(getSysTime() - this.time_move_bit <= 1000L) {
                  this.step++;
               } else if(getSysTime() - this.time_move_bit <= 1500L) {
                  this.step += 3;
               } else {
                  this.step += 5;
               }

               for(int i = 1; i <= 15; ++i) {
                  if(this.balls[0].y + (this.step << 7) > this.balls[i].y - Update.BALL_D && this.balls[0].y + (this.step << 7) < this.balls[i].y + Update.BALL_D && this.balls[0].x - Update.BALL_D < this.balls[i].x && this.balls[0].x + Update.BALL_D > this.balls[i].x) {
                     this.not_moving = true;
                  }
               }

               if(this.not_moving) {
                  this.not_moving = false;
               } else {
                  this.finding = false;
                  if(this.balls[0].y + (this.step << 7) <= Update.MAX_Y) {
                     this.balls[0].y += this.step << 7;
                  }
               }
            }

            this.finding = true;
            this.step = this.step_def;
         }
         break;
      // After one second of showing its aim, the CPU shoots at the fixed strength 220 -
      // key_pos_y_def.
      case 10:
         if(System.currentTimeMillis() - time_render_cpu_state >= 1000L) {
            // With this speed, prepare_shoot's divisor cancels and the cue ball gets (cn << 7) /
            // 10. State -1 then lets my_run start motion once the simulation is ready.
            this.speed = 220 - this.key_pos_y_def;
            for(int i = 0; i < 16; ++i) {
               old_balls_pos[i][0] = this.balls[i].x;
               old_balls_pos[i][1] = this.balls[i].y;
            }
            this.prepare_shoot();
            this.start_calculation = true;
            this.game_state = -1;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Calls the RulesAn evaluation for game_type. render_game and keyPressed_Game then read the
    * outcome from RulesAn.foul, change_player, place_bitok and points, and from the win flags.
    * Types outside 0 to 16 evaluate nothing.
    */
   public static void get_result() {
      switch (game_type)
      {
         case 0:{
            RulesAn.SixBall();
            break;
         }
         case 1:{
            RulesAn.Kiribidg();
            break;
         }
         case 2:{
            RulesAn.Gonolulu();
            break;
         }
         case 3:{
            RulesAn.Pyramid();
            break;
         }
         case 4:{
            RulesAn.InternationalPyramid();
            break;
         }
         case 5:{
            RulesAn.SmallRussianPyramid();
            break;
         }
         case 6:{
            RulesAn.MoscowPyramid();
            break;
         }
         case 7:{
            RulesAn.Americanca();
            break;
         }
         case 8:{
            RulesAn.continious_pool();
            break;
         }
         case 9:{
            RulesAn.StraightPool();
            break;
         }
         case 10:{
            RulesAn.NineBall();
            break;
         }
         case 11:{
            RulesAn.EightBall();
            break;
         }
         case 12:{
            RulesAn.FifteenBall();
            break;
         }
         case 13:{
            RulesAn.Rotacia();
            break;
         }
         case 14:{
            RulesAn.BoardPool();
            break;
         }
         case 15:{
            RulesAn.one_lose();
            break;
         }
         case 16:{
            RulesAn.help_mode();
            break;
         }
         default:
            break;
      }

   }

   /**
    * Yellow outline of the given width and 15 pixels high, starting 10 pixels below y; marks the
    * player panel whose turn it is.
    */
   protected final void render_curs(Graphics g, int x, int y, int width)
   {
      g.setClip(x, y+10, width+1 , 16);
      g.setColor(Pal.clCursorYellow);
      g.drawRect(x, y+10, width, 15);
   }

   /**
    * Redraws the table image and black bottom strip. Unless info is true, it also draws the
    * right-hand panel: frames, both players' name boxes, the turn marker, scores and foul
    * counters. Any exception is printed and drawing stops there.
    */
   protected final void render_game_interface(Graphics g, boolean info) {

      try{

      int h = 1;
      int y = 2*h + 86;
      int x = GAME_TABLE_W;

      RenderTexture(g, x, y, 0, 0, 176, 220);
      g.setClip(0, 0, 176, 220);
      g.drawImage(img_game_table, 0, 0, 0);

      g.setColor(0);
      g.fillRect(0, 206, 176, 14);

      if(!info) {

      // Side frame 19 is repeated every 36 pixels from y 88 to the bottom, and frame 18 every 30
      // pixels along the bottom from x 118.
      for(int i = 0; y+i*36<220; i++)
      drawFrame(g, 19, GAME_TABLE_W, y+i*36, 0, 0, 176, 220);

      for(int i = 0; GAME_TABLE_W+i*30<176; i++)
      drawFrame(g, 18, GAME_TABLE_W+i*30, 201, 0, 0, 176, 220);

         g.setClip(0, 0, 176, 220);
         g.setColor(0);
         g.fillRect(0, 206, 176, 14);
         g.drawImage(img_game_ground_text, GAME_TABLE_W, h, 0);

         g.drawImage(img_game_ground_text, GAME_TABLE_W, 2 * h + GROUND_TEXT_H, 0 );
         drawFrame(g, 31, GAME_TABLE_W, h*2, 0, 0, 176, 220);

         // Player 1's panel starts at y 1 and player 2's at y 45, one pixel below the first
         // panel's 43-pixel height.
         if(game_player_active == 0) {
            render_curs(g, GAME_TABLE_W, h, 57);
         } else {
            render_curs(g, GAME_TABLE_W, 2*h+GROUND_TEXT_H, 57);
         }

         g.setClip(0, 0, 176, 220);

         g.setColor(Pal.clWhite);

         int h_pl_fall = 35;
         // Names are right-aligned (anchor 9 centres them above the point) at x 147, y 28 and 71.
         // A human second player shows text 51 in place of a name.
         renderText(g, 0, C.ArrPlayerName, 0, C.PlayerName_length, 147, 28, 9);
         if(!game_help_mode) {
            if(playing_with_cpu) {
               renderText(g, 0, C.ArrPlayer2Name, 0, C.Player2Name_length, 147, 71, 9);
            } else {
               renderText(g, 0, 51, 147, 71, _Texts, _TextIndexes, 9);
            }
         }

         int string1 = 0;
         int string2 = 0;
         // In game type 11 the score lines show group labels instead: player1_group 0 shows 108
         // then 109, and group 1 swaps them. At -1 both show the number 0.
         if(game_type == 11) {
            if(RulesAn.player1_group == 0) {
               string1 = 108;
               string2 = 109;
            }

            if(RulesAn.player1_group == 1) {
               string1 = 109;
               string2 = 108;
            }
         } else {
            string1 = game_score_player1;
            string2 = game_score_player2;
         }

         if(string1 == 109 || string1 == 108) {
            renderText(g, 0, string1, GROUND_TEXT_NUMBERS_X, GROUND_TEXT_NUMBERS_Y, _Texts, _TextIndexes, 1);
         } else {
            renderNumber(g, 0, string1, GROUND_TEXT_NUMBERS_X, GROUND_TEXT_NUMBERS_Y, 1);
         }

         if(string2 == 109 || string2 == 108) 
         {
            renderText(g, 0, string2, GROUND_TEXT_NUMBERS_X, 71, _Texts, _TextIndexes, 1);
         } else {
            renderNumber(g, 0, string2, GROUND_TEXT_NUMBERS_X, 71, 1);
         }

         // Each foul count picks one quarter-width frame of img_game_numbers by shifting the image
         // left by count times that width.
         g.setClip(161, h + h_pl_fall, img_game_numbers.getWidth()/4, img_game_numbers.getHeight());
         g.drawImage(img_game_numbers, 161 - game_fall_player1*(img_game_numbers.getWidth()/4), h + h_pl_fall, 0);

         g.setClip(161, 2*h + img_game_ground_text.getHeight() + h_pl_fall, img_game_numbers.getWidth()/4, img_game_numbers.getHeight());
         g.drawImage(img_game_numbers, 161 - game_fall_player2*(img_game_numbers.getWidth()/4), 2*h + img_game_ground_text.getHeight() + h_pl_fall, 0);

      }

      }
      catch (Exception e) {e.printStackTrace();}
   }

   /**
    * Draws a full menu screen. Setting game_state to -20 marks that no game is running, which
    * keyPressed_Help_Type reads to choose where help returns to.
    */
   protected final void render_scene_menu(Graphics a_g, int title, int left, int right, byte[] arrItemText, int iActiveItem, int type_menu, byte[] Texts, short[] TextIndexes)
   {
      this.game_state = -20;
      render_ground_menu(a_g, type_menu, iActiveItem);
      render_Title(a_g, title);
      render_cmd(a_g, left, right);
      render_text_menu(a_g, arrItemText, iActiveItem);
   }

   boolean info_start = true;
   boolean info_end = false;
   int info_counter = 0;
   int info_num_line = 4;
   long info_view_time = Long.MIN_VALUE;

   /**
    * Draws the name-entry screen into the off-screen buffer: the current name on the line at y 40,
    * the character matrix from text 83 in a grid sized by the two bytes of text 107, and a cursor
    * box. The finished buffer is then copied to the screen.
    */
   protected final void render_ChangeName(Graphics a_g) {
      int q = _TextIndexes[107];
      enter_matrix_width = _Texts[q];
      enter_matrix_height = _Texts[q + 1];
      enter_matrix_size = textLength(83);
      // Grid spacing and origin come from the matrix size. Example: 8 columns and 5 rows give
      // xstep 20, ystep 26, x0 (176 - 140) >> 1 = 18 and y0 (228 - 104) >> 1 = 62; shift binds
      // looser than subtraction.
      enter_matrix_xstep = 160 / enter_matrix_width;
      enter_matrix_ystep = 157 / (enter_matrix_height + 1);
      enter_matrix_x0 = 176 - (enter_matrix_width - 1) * enter_matrix_xstep >> 1;
      enter_matrix_y0 = 228 - (enter_matrix_height - 1) * enter_matrix_ystep >> 1;
      q = _TextIndexes[83];
      r_grBuffer.setClip(0, 0, 176, 220);
      r_grBuffer.setColor(0);
      // The name line is cleared and redrawn every frame, so typed characters appear without a
      // full redraw.
      r_grBuffer.fillRect(ENTER_LINE_TEXT_X_INDENT, ENTER_LINE_TEXT_Y, 156, 13);
      renderText(r_grBuffer, 0, enter_text, 0, enter_length, 88, ENTER_LINE_TEXT_Y, 1);
      // A full redraw happens on entry and after an erase key; other frames only restore the cell
      // the cursor left.
      if(m_bInvalidate) {
         render_ground_menu(r_grBuffer, 3, 0);
         render_Title(r_grBuffer, 81);
         render_cmd(r_grBuffer, 69, 67);

         for(int i = 0; i < enter_matrix_size; ++i) {
            int i_y = i / enter_matrix_width;
            int i_x = i % enter_matrix_width;
            int x = enter_matrix_x0 + i_x * enter_matrix_xstep;
            int y = enter_matrix_y0 + i_y * enter_matrix_ystep + 1;
            renderText(r_grBuffer, 0, _Texts, q + i, q + i + 1, x, y, 1);
         }

         m_bInvalidate = false;
      } else {
         // redraw only the cell under the previous cursor position
         int ix_old = enter_cursorpos_old % enter_matrix_width;
         int iy_old = enter_cursorpos_old / enter_matrix_width;
         int iq_old = _TextIndexes[83] + enter_cursorpos_old;
         int ax_old = enter_matrix_x0 + ix_old * enter_matrix_xstep;
         int ay_old = enter_matrix_y0 + iy_old * enter_matrix_ystep;
         // Blacks out the old cursor cell, then draws its character again.
         RenderTexture(r_grBuffer, 0, 0, ax_old - 12, ay_old - 2, enter_matrix_xstep + 2, 17);
         renderText(r_grBuffer, 0, _Texts, iq_old, iq_old + 1, ax_old, ay_old + 1, 1);
      }

      int ix = enter_cursorpos % enter_matrix_width;
      int iy = enter_cursorpos / enter_matrix_width;
      int ax = enter_matrix_x0 + ix * enter_matrix_xstep;
      int ay = enter_matrix_y0 + iy * enter_matrix_ystep;
      // Remembered so the next frame knows which cell to restore.
      enter_cursorpos_old = enter_cursorpos;
      r_grBuffer.setColor(Pal.clWhite);
      r_grBuffer.setClip(0, 0, 176, 220);
      r_grBuffer.drawRect(ax - (enter_matrix_xstep >> 1), ay - 1, enter_matrix_xstep, 15);
      // Everything was drawn into r_imgBuffer; this copy shows it.
      a_g.drawImage(r_imgBuffer, 0, 0, ANC_TOPLEFT);
   }

   /**
    * Draws the help frame and the first 11 wrapped lines into the off-screen buffer. The left
    * softkey returns to the game when opened from play; otherwise the right softkey returns to the
    * menu.
    */
   protected final void render_Help_Page(Graphics a_g) {
      render_ground_menu(a_g, 2, 0);
      render_Title(a_g, 76);
      if(play_view) {
         render_cmd(a_g, 70, -1);
      } else {
         render_cmd(a_g, -1, 68);
      }

      for(int i = 0; i < HELP_NUMVISIBLELINES; ++i) {
         Help_DrawLine(i);
      }

   }

   long _time_pr = 0L;

   /**
    * Moves a list selection with wrap-around: up or left goes to the previous item, down or right
    * to the next. Example: in a 5-item list, up from 0 gives 4. Other keys leave it unchanged.
    */
   protected int keyPressed_Scene(int a_iKeyCode, int _iActiveItem, byte[] _arrItemText) {
      if(!isKeyPressed(a_iKeyCode, 2) && !isKeyPressed(a_iKeyCode, 0)) {
         if(isKeyPressed(a_iKeyCode, 3) || isKeyPressed(a_iKeyCode, 1)) {
            if(_iActiveItem < _arrItemText.length - 1) {
               _iActiveItem++;
            } else {
               _iActiveItem = 0;
            }
         }
      } else if(_iActiveItem > 0) {
         _iActiveItem--;
      } else {
         _iActiveItem = _arrItemText.length - 1;
      }
      return _iActiveItem;
   }

   /**
    * Main menu. Item positions depend on whether a tournament is saved, since that list has an
    * extra first item that resumes it. A click sound plays for most items.
    */
   protected void keyPressed_MainMenu(int a_iKeyCode) {
      game_help_mode = false;
      if(this.has_rs_tourn) {
         m_MM_iActiveItem = keyPressed_Scene(a_iKeyCode, m_MM_iActiveItem, m_arrItemText);
      } else {
         m_MM_iActiveItem = keyPressed_Scene(a_iKeyCode, m_MM_iActiveItem, m_arrItemText_noSave);
      }

      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         // With a saved tournament, item 0 resumes it against the CPU through the waiting scene,
         // item 1 opens the game-type menu, and the rest lead to settings, help, about and exit.
         if(this.has_rs_tourn)
         {
            // The sound is skipped for resuming (0) and for any index 6 or above.
            if (m_MM_iActiveItem > 0 && m_MM_iActiveItem < 6) {
               Snd.sndPlay(4);
            }

            if(urlTrue) {
               switch(m_MM_iActiveItem) {
               case 0:
                  load_tournament();
                  game_tourn_mode = true;
                  playing_with_cpu = true;
                  this.m_iQuerySceneId = 100;
                  break;
               case 1:
                  game_tourn_mode = false;
                  this.m_iQuerySceneId = 11;
                  break;
               case 2:
                  this.m_iQuerySceneId = SCENE_HIGHSCORES;
                  break;
               case 3:
                  this.m_iQuerySceneId = SCENE_SETTINGS;
                  break;
               case 4:
                  this.m_iQuerySceneId = 17;
                  break;
               case 5:
                  this.m_iQuerySceneId = 7;
                  break;
               case 6:
                  this.m_iQuerySceneId = -3;
                  break;
               default:
                  break;
               }
            } else {
               switch(m_MM_iActiveItem) {
               case 0:
                  load_tournament();
                  game_tourn_mode = true;
                  playing_with_cpu = true;
                  this.m_iQuerySceneId = 100;
                  break;
               case 1:
                  game_tourn_mode = false;
                  this.m_iQuerySceneId = 11;
                  break;
               case 2:
                  this.m_iQuerySceneId = SCENE_SETTINGS;
                  break;
               case 3:
                  this.m_iQuerySceneId = 17;
                  break;
               case 4:
                  this.m_iQuerySceneId = 7;
                  break;
               case 5:
                  this.m_iQuerySceneId = -3;
                  break;
               default:
                  break;
               }
            }
         } else {
            // The shorter list holds indices 0 to 4, so this test passes for every item.
            if (m_MM_iActiveItem!=5)
            {
                  Snd.sndPlay(4);
            }

            if(urlTrue) {
               switch(m_MM_iActiveItem) {
               case 0:
                  game_tourn_mode = false;
                  this.m_iQuerySceneId = 11;
                  break;
               case 1:
                  this.m_iQuerySceneId = SCENE_HIGHSCORES;
                  break;
               case 2:
                  this.m_iQuerySceneId = SCENE_SETTINGS;
                  break;
               case 3:
                  this.m_iQuerySceneId = 17;
                  break;
               case 4:
                  this.m_iQuerySceneId = 7;
                  break;
               case 5:
                  this.m_iQuerySceneId = -3;
                  break;
               default:
                  break;
               }
            } else {
               switch(m_MM_iActiveItem) {
               case 0:
                  game_tourn_mode = false;
                  this.m_iQuerySceneId = 11;
                  break;
               case 1:
                  this.m_iQuerySceneId = SCENE_SETTINGS;
                  break;
               case 2:
                  this.m_iQuerySceneId = 17;
                  break;
               case 3:
                  this.m_iQuerySceneId = 7;
                  break;
               case 4:
                  this.m_iQuerySceneId = -3;
                  break;
               default:
                  break;
               }
            }
         }
      }

   }

   /**
    * Game-type menu: help training, training, two players, against the CPU, or a new tournament.
    * playing_with_cpu is cleared on every key and set again only for the last two.
    */
   protected void keyPressed_Game_Type(int a_iKeyCode) {
      playing_with_cpu = false;
      m_Game_Type_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Game_Type_iActiveItem, m_arrItemTextGameType);
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         _bHelpV = _bGame;
         game_tourn_mode = false;
         switch(m_Game_Type_iActiveItem) {
         // Help training uses game_type 16 with help mode on; it starts through the waiting scene.
         case 0:
            game_help_mode = true;
            game_type = 16;
            this.m_iQuerySceneId = 100;
            break;
         case 1:
            this.m_iQuerySceneId = 13;
            break;
         case 2:
            this.m_iQuerySceneId = 15;
            break;
         case 3:
            playing_with_cpu = true;
            this.m_iQuerySceneId = 15;
            break;
         // A new tournament starts at place 0. The place is saved once the rules are chosen in
         // keyPressed_Game_Type_R.
         case 4:
            playing_with_cpu = true;
            game_tourn_mode = true;
            game_tourn_place = 0;
            game_win_tourn = false;
            this.m_iQuerySceneId = 15;
            break;
         default:
            break;
         }
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = 1;
      }

   }

   /**
    * Single-item menu. Confirming opens the list of game types 3 to 7; soft key 2 returns to the
    * game-type menu.
    */
   protected void keyPressed_Game_Type_Main(int a_iKeyCode) {
      m_Game_Type_M_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Game_Type_M_iActiveItem, m_arrItemTextGameTypeMain);
      game_help_mode = false;
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         switch(m_Game_Type_M_iActiveItem) {
         case 0:
            this.m_iQuerySceneId = 15;
            break;
         case 1:
            this.m_iQuerySceneId = 16;
            break;
         default:
            break;
         }
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = 11;
      }

   }

   /**
    * Training list: in game mode it starts game type 0 or 2, in help mode it opens help text 0 or
    * 2.
    */
   protected void keyPressed_Game_Type_Tr(int a_iKeyCode) {
      m_Training_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Training_iActiveItem, m_arrItemTextGameTypeTraining);
      game_help_mode = false;
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         if(_bHelpV == _bGame) {
            if(m_Training_iActiveItem == 0) {
               game_type = 0;
            } else {
               game_type = 2;
            }

            this.m_iQuerySceneId = 100;
         } else {
            if(m_Training_iActiveItem == 0) {
               this.m_iQuerySceneIdHelpText = 0;
            } else {
               this.m_iQuerySceneIdHelpText = 2;
            }

            this.m_iQuerySceneId = 17;
         }
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         if(_bHelpV == _bGame) {
            this.m_iQuerySceneId = 11;
         } else {
            this.m_iQuerySceneId = 6;
         }
      }

   }

   /**
    * List of game types 3 to 7. In game mode, confirming starts that type, and a tournament saves
    * its starting place; in help mode it shows that type's help.
    */
   protected void keyPressed_Game_Type_R(int a_iKeyCode) {
      m_Game_Type_M_R_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Game_Type_M_R_iActiveItem, m_arrItemTextGameTypeMain_R);
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         if(_bHelpV == _bGame) {
            // Item 0 maps to type 3 and item 4 to type 7.
            game_type = m_Game_Type_M_R_iActiveItem + 3;
            if(game_tourn_mode) {
               game_tourn_place = 0;
               save_tournament();
            }

            this.m_iQuerySceneId = 100;
         } else {
            this.m_iQuerySceneId = 17;
            this.m_iQuerySceneIdHelpText = m_Game_Type_M_R_iActiveItem + 3;
         }
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         if(_bHelpV == _bGame) {
            this.m_iQuerySceneId = 11;
         } else {
            this.m_iQuerySceneId = 6;
         }
      }

   }

   /**
    * List of game types 8 to 15: item i becomes type 8 + i, or help text 8 + i in help mode.
    */
   protected void keyPressed_Game_Type_A(int a_iKeyCode) {
      m_Game_Type_M_A_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Game_Type_M_A_iActiveItem, m_arrItemTextGameTypeMain_A);
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         if(_bHelpV == _bGame) {
            game_type = m_Game_Type_M_A_iActiveItem + 3 + 5;
            if(game_tourn_mode) {
               game_tourn_place = 0;
               save_tournament();
            }

            this.m_iQuerySceneId = 100;
         } else {
            this.m_iQuerySceneId = 17;
            this.m_iQuerySceneIdHelpText = m_Game_Type_M_A_iActiveItem + 8;
         }
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         if(_bHelpV == _bGame) {
            this.m_iQuerySceneId = 14;
         } else {
            this.m_iQuerySceneId = 6;
         }
      }

   }

   /**
    * Settings menu: name, difficulty, sound and table colour. Soft key 2 saves all settings and
    * returns to the main menu.
    */
   protected void keyPressed_Settings(int a_iKeyCode) {
      m_Set_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Set_iActiveItem, m_arrItemTextSett);
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         switch(m_Set_iActiveItem) {
         case 0:
            this.m_iQuerySceneId = 8;
            break;
         case 1:
            this.m_iQuerySceneId = 9;
            break;
         case 2:
            this.m_iQuerySceneId = 10;
            break;
         case 3:
            this.m_iQuerySceneId = 18;
            break;
         default:
            break;
         }
      } else if(isKeyPressed(a_iKeyCode, 6)) {
         this.saveSettings();
         this.m_iQuerySceneId = 1;
      }

   }

   /**
    * Soft key 1 keeps the highlighted colour and soft key 2 discards it; both return to settings.
    * Re-entering shows the stored value again.
    */
   protected void keyPressed_Set_TableColor(int a_iKeyCode) {
      m_Set_TableColour_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Set_TableColour_iActiveItem, m_arrItemTextTableColour);

      if(a_iKeyCode == KEY_SOFTKEY1) {
         m_bTableColor = m_Set_TableColour_iActiveItem;
         this.m_iQuerySceneId = SCENE_SETTINGS;
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = SCENE_SETTINGS;
      }

   }

   /**
    * Same accept and cancel pattern as the table colour, for difficulty; above 0 it adds the
    * hit-point step before each shot.
    */
   protected void keyPressed_Set_Diff(int a_iKeyCode) {
      m_Set_Diff_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Set_Diff_iActiveItem, m_arrItemTextDiff);
      if(a_iKeyCode == KEY_SOFTKEY1) {
         m_bGameDifficulty = m_Set_Diff_iActiveItem;
         this.m_iQuerySceneId = SCENE_SETTINGS;
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = SCENE_SETTINGS;
      }

   }

   /**
    * Item 0 means sound on. Fire or soft key 1 accepts, and soft key 2 cancels.
    */
   protected void keyPressed_Sett_Snd(int a_iKeyCode) {
      m_Set_Snd_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Set_Snd_iActiveItem, m_arrItemTextSound);
      if(a_iKeyCode == KEY_SOFTKEY1 || isKeyPressed(a_iKeyCode, 4)) {
         Snd._bEnabled = m_Set_Snd_iActiveItem == 0;
         this.m_iQuerySceneId = SCENE_SETTINGS;
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = SCENE_SETTINGS;
      }

   }

   /**
    * Name entry. Arrows move the cursor over the character matrix, fire types the character under
    * it, and the last cell deletes one. Soft key 2 keeps the name and returns to settings, but the
    * same key is still checked against the other keys below.
    */
   protected void keyPressed_ChangeName(int a_iKeyCode) {
      if(isKeyPressed(a_iKeyCode, 6)) {
         this.m_iQuerySceneId = SCENE_SETTINGS;
         System.arraycopy(enter_text, 0, ArrPlayerName, 0, enter_length);
         PlayerName_length = enter_length;
      }

      // The matrix size is reread for cursor limits; enter_matrix_size comes from the last
      // render_ChangeName call.
      int q = _TextIndexes[107];
      enter_matrix_width = _Texts[q];
      enter_matrix_height = _Texts[q + 1];
      if(isKeyPressed(a_iKeyCode, 0)) {
         // Moves are clamped instead of wrapping. Example: with 8 columns, up from cell 3 goes to
         // max(-5, 0) = 0.
         enter_cursorpos = Math.max(enter_cursorpos - 1, 0);
      } else if(isKeyPressed(a_iKeyCode, 1)) {
         enter_cursorpos = Math.min(enter_cursorpos + 1, enter_matrix_size - 1);
      } else if(isKeyPressed(a_iKeyCode, 2)) {
         enter_cursorpos = Math.max(enter_cursorpos - enter_matrix_width, 0);
      } else if(isKeyPressed(a_iKeyCode, 3)) {
         enter_cursorpos = Math.min(enter_cursorpos + enter_matrix_width, enter_matrix_size - 1);
      } else if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         // the last cell of the matrix erases a character
         if(enter_cursorpos == enter_matrix_size - 1) {
            if(enter_length > 0) {
               --enter_length;
            }
         } else {
            // Appends the glyph, then removes it again if the name would be wider than 50 pixels,
            // which also keeps it far below the buffer's 88 bytes.
            enter_text[enter_length++] = _Texts[_TextIndexes[83] + enter_cursorpos];
            if(textWidth(0, enter_text, 0, enter_length) > ENTER_MAXWIDTH) {
               --enter_length;
            }
         }
      }

      // A dedicated erase key code also deletes and forces a full redraw.
      if(a_iKeyCode == KT_ERASE && enter_length > 0) {
         this.m_bInvalidate = true;
         --enter_length;
      }

   }

   /**
    * Help menu. Confirming opens the help text for item 0 (text 17) and remembers the help menu as
    * the scene to come back to.
    */
   protected void keyPressed_Help(int a_iKeyCode) {
      m_Help_M_iActiveItem = this.keyPressed_Scene(a_iKeyCode, m_Help_M_iActiveItem, m_arrItemTextHelp);
      if(isKeyPressed(a_iKeyCode, 4) | isKeyPressed(a_iKeyCode, 5)) {
         _bHelpV = _bHelp;
         if(m_Help_M_iActiveItem == 0) {
            this.m_iQuerySceneIdHelpText = 17;
         } else {
            this.m_iQuerySceneIdHelpText = 16;
         }

         switch(m_Help_M_iActiveItem) {
         case 0:
         case 1:
            this.m_iQuerySceneId = 17;
            this.m_iOldSceneInd = 6;
            break;
         case 2:
            this.m_iQuerySceneId = 13;
            this.m_iOldSceneInd = this.m_iQuerySceneId;
            break;
         case 3:
            this.m_iQuerySceneId = 15;
            this.m_iOldSceneInd = this.m_iQuerySceneId;
            break;
         case 4:
            this.m_iQuerySceneId = 16;
            this.m_iOldSceneInd = this.m_iQuerySceneId;
            break;
         default:
            break;
         }
      }

      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = 1;
      }

   }

   /**
    * Help text keys: up and down set one-shot scroll flags for Help_Render. Soft key 2 leaves to
    * the main menu when help came from a menu. Soft key 1 returns to the running game when it came
    * from play.
    */
   protected void keyPressed_Help_Type(int a_iKeyCode) {
      // game_state is -20 whenever a menu has been drawn or a game was left, so any other value
      // means a game is in progress.
      if(game_state != -20) {
         play_view = true;
      } else {
         play_view = false;
      }

      if(isKeyPressed(a_iKeyCode, 2)) {
         m_bUp = true;
      }

      if(isKeyPressed(a_iKeyCode, 3)) {
         m_bDown = true;
      }

      if(!play_view && a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = 1;
         play_view = false;
      }

      // Returns straight to the game scene without init_scene, swapping menu images for game
      // images here instead.
      if(a_iKeyCode == KEY_SOFTKEY1 && play_view) {
         this.scene = 2;
         try {
               img_menu_arrows_MainMenu = null;
               img_arrows_scroll_text = null;
               img_menu_0 = null;
               img_menu_1 = null;
               img_menu_2 = null;
               img_menu_3 = null;
               img_menu_4 = null;
               img_menu_ground = null;
               img_menu_curs = null;
               System.gc();

               if (img_game_table==null || img_game_big_ball==null) {
                  img_game_table = Image.createImage("/t"+m_bTableColor+".png");
                  img_game_ground_text = Image.createImage("/game_gr_txt.png");
                  img_game_cursor_ball = Image.createImage("/cursor.png");
                  img_game_numbers = Image.createImage("/0_3.png");
                  img_game_numbers_9 = Image.createImage("/0_9_2.png");
                  balls_img = Image.createImage("/boll.png");
                  balls_matrix_img = Image.createImage("/balls_matrix.png");
                  img_game_kiy = Image.createImage("/kiy.png");
                  img_game_big_ball = Image.createImage("/boll2.png");
               }
         } catch (IOException e) {
               e.printStackTrace();
         }

         // Makes the next paint skip init_scene once and clear play_view.
         init_scene_false = true;
      }
   }

   /**
    * One-frame flag set when help returns to the game; paint consumes and clears it.
    */
   public static boolean init_scene_false = false;
   /**
    * Sprite tables from the resource "/ch". Sub-image k is a rectangle in matrix image
    * subimage_image[k]. Frame k draws parts frame_start[k] to frame_start[k + 1] - 1, each a
    * sub-image at an offset. The byte values are read back as unsigned 0 to 255.
    */
   public static byte[] subimage_image;
   public static byte[] subimage_x;
   public static byte[] subimage_y;
   public static byte[] subimage_w;
   public static byte[] subimage_h;
   public static short[] frame_start;
   public static short[] part_x;
   public static short[] part_y;
   public static short[] part_sub;
   public static Image[] imgMatrices;
   public static final int ANC_TOPLEFT = 20;
   public static final int DEF_ANCHOR = 20;
   private static final int CHARACTER_SPACE = -1;
   private static final int STRING_INDENT = 15;
   private static final int STRING_MAX = 10;
   public static final int _FNT_COUNT = 1;
   public static final int FNT_MENU = 0;
   public static final int FNT_MESSAGE = 0;
   public static final int FNT_MAIN = 0;
   public static final int FNT_MAX = 1;

   protected void keyPressed_About(int a_iKeyCode) {
      if(a_iKeyCode == KEY_SOFTKEY2) {
         this.m_iQuerySceneId = 1;
      }
   }

   /**
    * Clears the scroll flags on release; Help_Render also clears them after each frame.
    */
   protected void keyReleased_Help_Type(int key) {
      if(isKeyPressed(key, 2)) {
         m_bUp = false;
      }
      if(isKeyPressed(key, 3)) {
         m_bDown = false;
      }
   }

   /**
    * Releasing up or left clears m_Flag_PrL; releasing down or right clears m_Flag_PrR.
    */
   protected void keyReleased_MainMenu(int a_iKeyCode) {
      if(!isKeyPressed(a_iKeyCode, 2) && !isKeyPressed(a_iKeyCode, 0)) {
         if(isKeyPressed(a_iKeyCode, 3) || isKeyPressed(a_iKeyCode, 1)) {
            m_Flag_PrR = false;
         }
      } else {
         m_Flag_PrL = false;
      }
   }

   protected final void render_About(Graphics a_g) {
      render_ground_menu(a_g, 2, 0);
      render_Title(a_g, 103);
      render_cmd(a_g, -1, 68);
      int NUM = 8;
      int LH = 23;

      for(int i = 0; i < NUM; ++i) {
         renderText(a_g, 0, C.m_arrItemTextAbout[i], 88, MENU_BOX_Y1 + LH * i + LH / 2, _Texts, _TextIndexes, 5);
      }
   }

   /**
    * Draws a message box 118 pixels wide at aX, aY from four corner frames over a filled
    * background, with one or two centred lines. Text 50 and 51 stand for the players' names, and
    * isPoints draws Text as a number; -1 leaves a line empty.
    */
   private final void DrawGroundMessage(Graphics g, int Text, int Text2, boolean isPoints, int aX, int aY, int aMessageHeigh) {
      g.setClip(0, 0, 176, 220);
      g.setColor(Pal.clBackGroundLight);
      g.fillRect(aX + 1, aY + 1, MESSAGE_W - 2, aMessageHeigh - 2);
      drawFrame(g, 1, aX, aY, 0, 0, 176, 220);
      drawFrame(g, 2, aX, aY + aMessageHeigh, 0, 0, 176, 220);
      drawFrame(g, 4, aX + MESSAGE_W, aY, 0, 0, 176, 220);
      drawFrame(g, 3, aX + MESSAGE_W, aY + aMessageHeigh, 0, 0, 176, 220);
      int x = aX + MESSAGE_W/2;
      int y;
      // A single line sits 25 pixels down. Two lines sit at one and two thirds of the height, 10
      // pixels lower in the 60-pixel box. Example: aY 98 and height 60 put them at 128 and 148.
      if(Text2 == -1) {
         y = aY + 25;
      } else {
         int indent = aMessageHeigh == MESSAGE_2H ? MESSAGE_2H_INDENT : 0;
         y = aY + aMessageHeigh/3 + indent;
         int y2 = aY + aMessageHeigh/3*2 + indent;
         renderText(g, 0, Text2, x, y2, _Texts, _TextIndexes, 5);
      }
      if (Text!=-1)
      {
          if(isPoints) {
              renderNumber(g, 0, Text, x, y, 5);
          } else {
              // Text 51 shows the CPU opponent's name in a CPU game and the generic text 51
              // otherwise.
              switch(Text) {
              case 50:
                 renderText(g, 0, ArrPlayerName, 0, PlayerName_length, x, y, 5);
                 break;
              case 51:
                 if(playing_with_cpu) {
                    renderText(g, 0, ArrPlayer2Name, 0, Player2Name_length, x, y, 5);
                 } else {
                    renderText(g, 0, 51, x, y, _Texts, _TextIndexes, 5);
                 }
                 break;
              default:
                 renderText(g, 0, Text, x, y, _Texts, _TextIndexes, 5);
              }
          }
      }
   }

   /**
    * Draws text Str one word per line, centred on x 59 (the table's middle) from y 104, 15 pixels
    * apart; breaks come at the space code -1 and at the end. The boundary array holds 10 entries,
    * so at most nine lines fit.
    */
   private static final void DrawMessage(Graphics g, int Str) {
      int a_iIndexFrom = _TextIndexes[Str];
      int a_iIndexTo = _TextIndexes[Str + 1];
      int a_iStrCount = 0;
      short[] Index = new short[STRING_MAX];
      Index[a_iStrCount] = (short)a_iIndexFrom;
      for(int i = a_iIndexFrom; i <= a_iIndexTo; ++i) {
         if(C._Texts[i] == CHARACTER_SPACE || i == a_iIndexTo) {
            ++a_iStrCount;
            Index[a_iStrCount] = (short)i;
            renderText(g, 0, C._Texts, Index[a_iStrCount - 1], Index[a_iStrCount], 59, 104 + (a_iStrCount - 1) * STRING_INDENT, 5);
         }
      }

   }

   /**
    * Draws text aTextId1, then aNumber as one or two digits, then text aTextId2, as one centred
    * string. The first text must be at most 2 bytes and aNumber below 100. Digits are stored as
    * their glyph index, just as renderNumber does.
    */
   public static final void RenderSqared(Graphics g, int aTextId1, int aTextId2, int aNumber, int aX, int aY) {
      boolean isOneDigit = aNumber < 10;
      // Size of the prefix plus digits. Example: a 2-byte prefix with 64 needs 4 slots, and with 8
      // needs 3.
      int ARR_SIZE = isOneDigit ? 3 : 4;

      byte[] b = new byte[ARR_SIZE];
      int a_iIndexFrom = _TextIndexes[aTextId1];
      int a_iIndexTo = _TextIndexes[aTextId1 + 1];
      int aI = 0;
      for(int i = a_iIndexFrom; i < a_iIndexTo; ++i) {
         b[aI] = _Texts[i];
         aI++;
      }

      if(isOneDigit) {
         b[aI] = (byte)aNumber;
      } else {
         b[aI] = (byte)(aNumber / 10);
         b[aI + 1] = (byte)(aNumber % 10);
      }

      byte[] f = new byte[100];
      System.arraycopy(b, 0, f, 0, ARR_SIZE);
      int length;
      // The second text is appended after the number in a 100-byte scratch buffer.
      System.arraycopy(_Texts, _TextIndexes[aTextId2], f, ARR_SIZE, length = textLength(aTextId2));
      C.renderText(g, 0, f, 0, ARR_SIZE + length, aX, aY, 5);
   }

   /**
    * Loads the three sprite sheets /m0 to /m2 that subimage_image indexes. A failed load leaves
    * that slot null.
    */
   public static final void R_Init() {
      imgMatrices = new Image[3];

      for(int i = 0; i < imgMatrices.length; ++i) {
         try {
            imgMatrices[i] = Image.createImage("/m" + i + ".png");
         } catch (IOException e) {
         }
      }

   }

   /**
    * Reads the sprite tables from "/ch": a count followed by five byte arrays for the sub-images,
    * then the frame start table, then a count followed by three short arrays for the parts. Any
    * read error leaves the tables partly filled.
    */
   public static final void loadFrames() {
      try {
         DataInputStream dis = Utils.getFile("/ch");
         int n = dis.readShort();
         subimage_image = Utils.readByteArray(dis, n);
         subimage_x = Utils.readByteArray(dis, n);
         subimage_y = Utils.readByteArray(dis, n);
         subimage_w = Utils.readByteArray(dis, n);
         subimage_h = Utils.readByteArray(dis, n);
         n = dis.readShort();
         frame_start = Utils.readShortArray(dis, n);
         n = dis.readShort();
         part_sub = Utils.readShortArray(dis, n);
         part_x = Utils.readShortArray(dis, n);
         part_y = Utils.readShortArray(dis, n);
      } catch (Exception e) {
      }

   }

   /**
    * Shows one sub-image at x, y by clipping to its size and shifting the whole sheet so the
    * sub-image's corner lands on x, y.
    */
   public static final void drawSubimage(Graphics g, int number, int x, int y) {
      g.setClip(x, y, 255 & subimage_w[number], 255 & subimage_h[number]);
      g.drawImage(imgMatrices[subimage_image[number]], x - (255 & subimage_x[number]), y - (255 & subimage_y[number]), Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws every part of frame number at x, y plus each part's offset. Parts that X_setClip finds
    * fully off the 176 by 220 screen are skipped.
    */
   public static final void drawFrame(Graphics g, int number, int x, int y, int cX, int cY, int cW, int cH) {
      g.setClip(cX, cY, cW, cH);
      int frame_end = frame_start[number + 1];
      for (int part = frame_start[number]; part < frame_end; ++part) {
         int sub = part_sub[part];
         int partx;
         int party;
         if (X_setClip(g, partx = x+part_x[part], party = y+part_y[part], 255&subimage_w[sub], 255 & subimage_h[sub])) {
            g.drawImage(imgMatrices[subimage_image[sub]], partx - (255 & subimage_x[sub]), party - (255 & subimage_y[sub]), Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /**
    * Rejects a rectangle whose right or bottom edge is above or left of the screen, or whose left
    * or top edge lies past 176 by 220; otherwise it clips to it. Example: x -20 with width 15 ends
    * at -5 and is skipped.
    */
   public static final boolean X_setClip(Graphics g, int x, int y, int w, int h) {
      if (x + w < 0 ) return false;
      if (y + h < 0 ) return false;
      if (x > 176 ) return false;
      if (y > 220 ) return false;
      g.setClip(x, y, w, h);
      return true;
   }

   /**
    * Like drawFrame, but each part is clipped to its overlap with the area. Example: a 20 by 20
    * part at 10, 10 with area 15, 0, 100, 100 is clipped to 15, 10, 15 by 20.
    */
   public static final void drawFrameInArea(Graphics g, int number, int x, int y, int aX, int aY, int aW, int aH) {
      g.setClip(0, 0, 176, 220);
      int frame_end = frame_start[number + 1];
      for (int part = frame_start[number]; part < frame_end; ++part) {
         int sub = part_sub[part];
         int partx;
         int l = Math.max(partx = x + part_x[part], aX);
         int party;
         int t = Math.max(party = y + part_y[part], aY);
         int r = Math.min(partx + (255 & subimage_w[sub]), aX + aW);
         int b = Math.min(party + (255 & subimage_h[sub]), aY + aH);
         if (X_setClip(g, l, t, r - l, b - t)) {
            g.drawImage(imgMatrices[subimage_image[sub]], partx - (255 & subimage_x[sub]), party - (255 & subimage_y[sub]),  Graphics.TOP | Graphics.LEFT);
         }
      }
   }

   /**
    * Per-font glyph tables, sized for the single font this build uses (_FNT_COUNT 1). They are
    * filled by loadFont.
    */
   private final static byte _FontX[][] = new byte[1][];
   private final static byte _FontY[][] = new byte[1][];
   private final static byte _FontW[][] = new byte[1][];
   private final static byte _FontH[] = new byte[1];
   private final static byte _FontSpace[] = new byte[1];
   private final static byte _FontShadowSize[] = new byte[1];

   public static Image[] _FontImage = new Image[1];

   /**
    * Loads font a_iFontId once, from "/f<id>.def" and "/f<id>.png". The def file holds a glyph
    * count, x, y and width arrays, the height, then the space width. The shadow size is fixed at
    * 1.
    */
   public static final void loadFont(final int a_iFontId) throws Exception 
   {
      if (_FontImage[a_iFontId]==null)
      {
         DataInputStream f = Utils.getFile("/f" + a_iFontId + ".def");
         final int num = f.readUnsignedByte();

         _FontX[a_iFontId] = Utils.readByteArray(f, num ); 
         _FontY[a_iFontId] = Utils.readByteArray(f, num ); 
         _FontW[a_iFontId] = Utils.readByteArray(f, num ); 
         _FontH[a_iFontId] = f.readByte();
         _FontSpace[a_iFontId] = f.readByte();
         _FontShadowSize[a_iFontId] = 1;
         _FontImage[a_iFontId] = Image.createImage("/f" + a_iFontId + ".png"); 
      }
   }

   /**
    * Width used for advancing: the glyph width, or the space width for ids outside the table. The
    * + 1 and the shadow size of 1 cancel out. Negative bytes such as the space code -1 fall
    * outside the table and get the space width.
    */
   public static final int charWidth(int a_iFntId,int a_iSymbolId)
   {
      return 
         (((a_iSymbolId < _FontW[a_iFntId].length)&&
          (a_iSymbolId >= 0)) 
          ?
          _FontW[a_iFntId][a_iSymbolId]
          :
          _FontSpace[a_iFntId]) + 1 - _FontShadowSize[a_iFntId];
   }

   /**
    * Draws one glyph by clipping to its cell and shifting the font image, then returns the
    * advance. The id is masked to 0 to 255 first, and ids past the table draw nothing but still
    * advance.
    */
   public static final int renderChar(Graphics a_g,int a_iFntId,int a_iSymbolId,int a_iX,int a_iY) 
   {
      a_iSymbolId &= 0xFF;
      if ((a_iSymbolId < _FontW[a_iFntId].length)&&
          (a_iSymbolId >= 0)) 
      {
         a_g.setClip(a_iX, a_iY, _FontW[a_iFntId][a_iSymbolId], C.textHeight(a_iFntId));
         a_g.drawImage(_FontImage[a_iFntId], a_iX-(_FontX[a_iFntId][a_iSymbolId]&0xFF), a_iY-(_FontY[a_iFntId][a_iSymbolId]&0xFF), ANC_TOPLEFT);
      }
      return charWidth(a_iFntId,a_iSymbolId);
   }

   /**
    * Shift per anchor value: 0 gives no offset (any non-negative size shifted by 31 is 0), 1 gives
    * half the size (centre) and 2 gives the full size (right or bottom).
    */
   private static final int[] __anchorShift = new int[]{31, 1, 0};
   public static short[] _TextIndexes;
   public static byte[] _Texts;

   public static final int __anchorOffset(int a_iAnchor, int a_iSize) {
      return -(a_iSize >>> __anchorShift[a_iAnchor]);
   }

   /**
    * Loads the text set named by the "Lang" application property, defaulting to "0". The file
    * holds a count of start indexes, the indexes, then a count of glyph bytes and the bytes. Text
    * id n runs from _TextIndexes[n] to _TextIndexes[n + 1].
    */
   public static final void loadTextSet() throws Exception {
      String txt;
      if((txt=M._instance.getAppProperty("Lang"))==null)
          txt = "0";
      DataInputStream f = Utils.getFile("/t"+txt);
      _TextIndexes = Utils.readShortArray(f, f.readUnsignedShort());
      _Texts = Utils.readByteArray(f, f.readUnsignedShort());
   }

   /**
    * Byte length of text id a_iTextId, which is also its glyph count.
    */
   public static final int textLength(int a_iTextId) {
      return _TextIndexes[a_iTextId + 1] - _TextIndexes[a_iTextId];
   }

   public static final int textWidth(int a_iFntId, int a_iTextId) {
      return textWidth(a_iFntId, C._Texts, C._TextIndexes[a_iTextId], C._TextIndexes[a_iTextId + 1]);
   }

   /**
    * Sum of glyph advances over the half-open range a_iIndexFrom to a_iIndexTo.
    */
   public static final int textWidth(int a_iFntId, byte[] a_iText, int a_iIndexFrom, int a_iIndexTo) {
      int result = 0;
      for(int i = a_iIndexFrom; i < a_iIndexTo; ++i) {
         result += charWidth(a_iFntId, a_iText[i]);
      }
      return result;
   }

   public static final int textHeight(int a_iFntId) {
      return _FontH[a_iFntId];
   }

   /**
    * Looks up text id a_iTextId in the given tables and draws its byte range.
    */
   public static final void renderText(Graphics a_g, int a_iFntId, int a_iTextId, int a_iX, int a_iY, byte[] Texts,
												short[] TextIndexes, int a_iAnchor) {
		renderText(a_g, a_iFntId, Texts, TextIndexes[a_iTextId],
				TextIndexes[a_iTextId + 1], a_iX, a_iY, a_iAnchor);
	}

	/**
	 * Example: anchor 5 has horizontal 1 and vertical 1, so a 40-pixel-wide, 13-pixel-high text at
	 * 88, 114 starts at 68, 108. Anchor 10 right-aligns and bottom-aligns.
	 */
	public static final void renderText(Graphics a_g, int a_iFntId, byte[] a_Text, int a_iIndexFrom, int a_iIndexTo, int a_iX, int a_iY, int a_iAnchorXY) {
		// low two bits: horizontal anchor, the rest: vertical anchor
		if ((a_iAnchorXY & 3) != 0) {
			a_iX += __anchorOffset(a_iAnchorXY & 3, textWidth(a_iFntId, a_Text, a_iIndexFrom, a_iIndexTo));
		}

		// Values 0 to 3 have no vertical part, so the text is top-aligned.
		if (a_iAnchorXY > 3) {
			a_iY += __anchorOffset(a_iAnchorXY >>> 2, textHeight(a_iFntId));
		}
		for (int i = a_iIndexFrom; i < a_iIndexTo; ++i) {
			a_iX += renderChar(a_g, a_iFntId, a_Text[i], a_iX, a_iY);
		}
	}

   /**
    * Draws an int with one glyph per digit, with the digit value as the glyph index and CHAR_MINUS
    * in front of negatives. The anchor is applied to the whole string.
    */
   public static final void renderNumber(Graphics g, int aFontId, int aNumber, int aX, int aY, int aAkimAnchor) {
      byte[] b = new byte[10];
      boolean negative = aNumber<0;
      int charnum = 0;
      if (negative)
      {
          aNumber = Math.abs(aNumber);
          charnum++;
      }
      int n = aNumber;
      // Counts digits, with 0 counting as one. Example: 305 gives 3, and -305 gives 4 including
      // the sign.
      do {
         ++charnum;
      }while ((n /= 10) != 0);
      int i = charnum;
      n = aNumber;
      // Fills digits from the right. For a negative number the loop also writes slot 0, which the
      // minus sign then replaces.
      do {
         --i;
         b[i] = (byte)(n%10);
         n /= 10;
      }while (i > 0);
      if (negative)
         b[0] = CHAR_MINUS;
      C.renderText(g, aFontId, b, 0, charnum, aX, aY, aAkimAnchor);
   }

	/**
	 * Copies text aTextId into aText from index 0 and returns its length as a byte. The target
	 * must hold the whole text.
	 */
	public static final byte copyText(int aTextId, byte[] aText) {
		int len = textLength(aTextId);
		System.arraycopy(_Texts, _TextIndexes[aTextId], aText, 0, len);
		return (byte) len;
	}

	/**
	 * Splits help text a_Index into lines no wider than 155 pixels, breaking at the -2 code or
	 * after the last space. It stores each line's start offset, plus the end offset, in
	 * help_linestart. At most 99 lines fit in the work array.
	 */
	public static final void Help_WrapText(int a_Index) {
		help_numlines = 0;
		int[] start = new int[100];
		start[0] = 0;
		int linew = 0;
		int spacew = 0;
		int lastspace = -1;
		int end = _TextIndexes[a_Index + 1];
		for (int i = start[0] = _TextIndexes[a_Index]; i < end; ++i) {
			byte b;
			switch (b = _Texts[i]) {
				// The -2 code forces a new line that starts after it.
				case -2:
					start[++help_numlines] = i + 1;
					lastspace = -1;
					linew = 0;
					spacew = 0;
					break;
				// Remembers where the line could break and how wide it was up to and including
				// this space.
				case CHARACTER_SPACE:
					lastspace = i;
					linew += C.charWidth(0, b) ;
					spacew = linew;
					break;
				default:
					// When a glyph pushes the line past 155 pixels and a space was seen, the new
					// line starts after that space. It keeps the width of the part already past
					// the space, and the next break waits for a new space.
					if (((linew += C.charWidth(0, b)) > HELP_HSPACE)
						&& (lastspace >= 0)) {
						start[++help_numlines] = lastspace + 1;
						lastspace = -1;
						linew -= spacew;
					}
					break;
			}
		}
		// The final entry closes the last line, so line i spans help_linestart[i] to
		// help_linestart[i + 1].
		start[++help_numlines] = end;
		help_linestart = new short[help_numlines + 1];
		for (int i = 0; i <= help_numlines; ++i) {
			help_linestart[i] = (short) start[i];
		}
	}

	public static final void Help_DrawLine(int aIndex) {
		int y = HELP_Y1 + (aIndex % HELP_NUMVISIBLELINES) * HELP_STEP;
		RenderTexture(r_grBuffer, 0, 0, HELP_X1, y, HELP_HSPACE, HELP_STEP);
		// The range stops one byte before the next line's start, leaving out the space or
		// line-break code it begins after.
		if (aIndex < help_numlines) {
			renderText(r_grBuffer, 0,
				_Texts, help_linestart[aIndex],
				help_linestart[aIndex + 1] - 1, HELP_X1,
				y + HELP_TEXTOFFSET, 0);
		}
	}

   /**
    * Scrolls the help text by at most one line every other frame. Scrolling draws only the newly
    * shown line into the ring, then shows the ring starting at menu_current's slot. The scroll
    * flags are cleared every frame, so each key press scrolls once.
    */
   public static final void Help_Render(Graphics g) {
		// Scrolling up redraws the line now at the top into its slot. Scrolling down redraws the
		// slot of the line that leaves the top with line menu_current + 11, which becomes the new
		// bottom.
		if (!menu_modified) {
			if ((m_bUp) && (menu_current > 0)) {
				--menu_current;
				Help_DrawLine(menu_current);
				menu_modified = true;
			} else if ((m_bDown) && (menu_current < menu_numitems)) {
				Help_DrawLine(HELP_NUMVISIBLELINES + menu_current);
				++menu_current;
				menu_modified = true;
			}
		} else {
			menu_modified = false;
		}
		g.setClip(0, 0, 176, 220);
		g.drawImage(r_imgBuffer, 0, 0, ANC_TOPLEFT);
		// the buffer is used as a ring of lines, so draw it in two parts
		int help_line = menu_current % HELP_NUMVISIBLELINES;
		// Example: with menu_current 3, the top 120 pixels show buffer slots 3 to 10 and the
		// bottom 45 pixels show slots 0 to 2. A value that is a multiple of 11 needs no split.
		if (help_line != 0) {
			final int ysplit_buf = HELP_HEIGHT - help_line * HELP_STEP;
			final int ysplit_screen = HELP_Y1 + ysplit_buf;
			g.setClip(0, HELP_Y1, 176, ysplit_buf);
			g.drawImage(r_imgBuffer, 0, -HELP_HEIGHT + ysplit_buf,
				ANC_TOPLEFT);
			g.setClip(0, ysplit_screen, 176, HELP_HEIGHT - ysplit_buf);
			g.drawImage(r_imgBuffer, 0, ysplit_buf, ANC_TOPLEFT);
		}
		m_bUp = false;
		m_bDown = false;
	}

	/**
	 * Returns a stream over record 1 of an existing store; the store is closed before the bytes
	 * are read.
	 */
	public static final DataInputStream storeGet(String aName) throws Exception
	{
		final RecordStore rs=RecordStore.openRecordStore(aName,false);
		final byte[] a = rs.getRecord(1);
		rs.closeRecordStore();
		return new DataInputStream(new ByteArrayInputStream(a));
	}

   /**
    * Replaces the store with a single record holding the stream's bytes; the store is closed even
    * if adding fails.
    */
   public static void storeSet(String aName, ByteArrayOutputStream aBaos)
   {
       try
       {
          storeDelete(aName);

          RecordStore rs=RecordStore.openRecordStore(aName,true);
          try
          {
             rs.addRecord(aBaos.toByteArray(), 0, aBaos.size());
          }
          finally
          {
             rs.closeRecordStore();
          }
       }
       catch(Exception e){ e.printStackTrace(); }
   }

   /**
    * Missing stores and other errors are ignored, so this is safe to call before creating a store.
    */
   public static void storeDelete(String aName)
	{
		try
		{
			RecordStore.deleteRecordStore(aName);
		}
		catch(Exception e){}
	}

   /**
    * True only if the store can be opened without creating it.
    */
   public static final boolean storeExists(String a_name) {
      try {
         RecordStore rs = RecordStore.openRecordStore(a_name,false);
         rs.closeRecordStore();
         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public void RenderYesNo(Graphics g, int aTextId, int aSoft1, int aSoft2) {
      if (scene==2)
      {
         g.setClip(0, 0, 176, 220);
         g.setColor(0);
         int x = 20;
         for (int i = 0; i <= 26; i+=2)
         g.drawLine(x, 97+i, 176-x, 97+i);
         for (int i = 0; i <= 176-2*x; i+=2)
         g.drawLine(x+i, 97, x+i, 123);
      }
      renderText(g, 0, aTextId, 176/2, 220/2, _Texts, _TextIndexes, 5);
      render_cmd(g, aSoft1, aSoft2);
   }

   /**
    * Swaps game images for menu images: all game images are dropped and collected first, then the
    * menu set loads when the logo or img_menu_3 is missing.
    */
   private final void LoadRes() {
      try {
         img_game_table = null;
         this.balls_img = null;
         this.balls_matrix_img = null;
         this.img_game_kiy = null;
         this.img_game_big_ball = null;
         img_game_ground_text = null;
         img_game_cursor_ball = null;
         img_game_numbers = null;
         img_game_numbers_9 = null;
         this.img_ball_shadow = null;
         System.gc();
         if (img_logo==null || img_menu_3==null)
         {
            this.img_menu_arrows_MainMenu = Image.createImage("/strelka_menu.png");
            img_arrows_scroll_text = Image.createImage("/menu_arrows.png");
            this.img_menu_0 = Image.createImage("/menu0.png");
            this.img_menu_1 = Image.createImage("/menu1.png");
            this.img_menu_2 = Image.createImage("/menu2.png");
            this.img_menu_3 = Image.createImage("/menu3.png");
            this.img_menu_4 = Image.createImage("/menu.png");
            this.img_menu_ground = Image.createImage("/menu_board_1.png");
            this.img_menu_curs = Image.createImage("/menu_board_2.png");
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

	/**
	 * Key types to press in order during a game: left, fire, left, right, soft key 1.
	 */
	private static final int[] cheat = new int[] {0, 4, 0, 1, 5};

	private static int curCheat = 0;
}
