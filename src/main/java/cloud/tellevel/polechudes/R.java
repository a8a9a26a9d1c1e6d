package cloud.tellevel.polechudes;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int btnBack = 0x7f080058;
        public static int btnGuess = 0x7f080059;
        public static int btnHomePlay = 0x7f08005a;
        public static int btnHomeRules = 0x7f08005b;
        public static int btnHomeSettings = 0x7f08005c;
        public static int btnLetter = 0x7f08005d;
        public static int btnSpin = 0x7f08005e;
        public static int gameScreen = 0x7f0800b7;
        public static int homeScreen = 0x7f0800c4;
        public static int root = 0x7f080153;
        public static int tvAttempts = 0x7f0801be;
        public static int tvCategory = 0x7f0801bf;
        public static int tvClue = 0x7f0801c0;
        public static int tvHomeAccess = 0x7f0801c1;
        public static int tvHomeNote = 0x7f0801c2;
        public static int tvRound = 0x7f0801c3;
        public static int tvScore = 0x7f0801c4;
        public static int tvSector = 0x7f0801c5;
        public static int tvStatus = 0x7f0801c6;
        public static int wheelView = 0x7f0801d3;
        public static int wordView = 0x7f0801d7;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 0x7f0b001c;
        public static int item_letter = 0x7f0b002f;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0e001c;
        public static int attempts_fmt = 0x7f0e001e;
        public static int back = 0x7f0e001f;
        public static int cancel = 0x7f0e002d;
        public static int category_fmt = 0x7f0e002e;
        public static int check = 0x7f0e0032;
        public static int close = 0x7f0e0034;
        public static int game_hint = 0x7f0e003a;
        public static int game_over_fmt = 0x7f0e003b;
        public static int game_over_title = 0x7f0e003c;
        public static int guess_word = 0x7f0e003d;
        public static int hidden_letter = 0x7f0e003e;
        public static int home_access = 0x7f0e0040;
        public static int home_badge = 0x7f0e0041;
        public static int home_kicker = 0x7f0e0042;
        public static int home_note = 0x7f0e0043;
        public static int home_play = 0x7f0e0044;
        public static int home_rules = 0x7f0e0045;
        public static int home_settings = 0x7f0e0046;
        public static int home_subtitle = 0x7f0e0047;
        public static int home_title = 0x7f0e0048;
        public static int home_wheel_desc = 0x7f0e0049;
        public static int letter = 0x7f0e004c;
        public static int letter_free = 0x7f0e004d;
        public static int letter_title = 0x7f0e004e;
        public static int letter_used = 0x7f0e004f;
        public static int next_round = 0x7f0e00b4;
        public static int ok = 0x7f0e00b5;
        public static int play_again = 0x7f0e00bb;
        public static int round_fmt = 0x7f0e00bc;
        public static int round_lose_title = 0x7f0e00bd;
        public static int round_result_fmt = 0x7f0e00be;
        public static int round_win_title = 0x7f0e00bf;
        public static int rules_text = 0x7f0e00c0;
        public static int rules_title = 0x7f0e00c1;
        public static int score_fmt = 0x7f0e00c2;
        public static int sector_fmt = 0x7f0e00c7;
        public static int sector_idle = 0x7f0e00c8;
        public static int settings_title = 0x7f0e00c9;
        public static int show_results = 0x7f0e00ca;
        public static int speech_rate = 0x7f0e00cd;
        public static int speech_rate_fmt = 0x7f0e00ce;
        public static int spin = 0x7f0e00cf;
        public static int spinning = 0x7f0e00d0;
        public static int to_home = 0x7f0e00d2;
        public static int voice = 0x7f0e00d3;
        public static int voice_hint = 0x7f0e00d4;
        public static int wheel_desc = 0x7f0e00d5;
        public static int word_board_all = 0x7f0e00d6;
        public static int word_board_empty = 0x7f0e00d7;
        public static int word_board_open = 0x7f0e00d8;
        public static int word_empty = 0x7f0e00d9;
        public static int word_hint = 0x7f0e00da;
        public static int word_title = 0x7f0e00db;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_chip = 0x7f070079;
        public static int bg_panel = 0x7f07007a;
        public static int bg_screen = 0x7f07007b;
        public static int bg_status = 0x7f07007c;
        public static int bg_topbar = 0x7f07007d;
        public static int ic_back = 0x7f07008c;
        public static int ic_launcher = 0x7f070096;
    }

    public static final class dimen {
        private dimen() {
        }

        public static int body = 0x7f060052;
        public static int brand_title = 0x7f060053;
        public static int button_height = 0x7f060054;
        public static int card_radius = 0x7f060055;
        public static int heading = 0x7f060097;
        public static int label = 0x7f0600a2;
        public static int screen_pad = 0x7f060321;
        public static int topbar_height = 0x7f06032a;
        public static int touch_min = 0x7f06032b;
        public static int wheel_size = 0x7f06032c;
        public static int word_height = 0x7f06032d;
    }

    public static final class color {
        private color() {
        }

        public static int amber = 0x7f05001b;
        public static int amber_bright = 0x7f05001c;
        public static int amber_deep = 0x7f05001d;
        public static int bg = 0x7f050024;
        public static int bg_deep = 0x7f050025;
        public static int blue = 0x7f050026;
        public static int cool = 0x7f050035;
        public static int cool_deep = 0x7f050036;
        public static int danger = 0x7f050037;
        public static int ok = 0x7f0502f8;
        public static int on_amber = 0x7f0502f9;
        public static int on_cool = 0x7f0502fa;
        public static int purple = 0x7f050303;
        public static int sector_amber = 0x7f05030a;
        public static int sector_blue = 0x7f05030b;
        public static int sector_cyan = 0x7f05030c;
        public static int sector_dark = 0x7f05030d;
        public static int sector_mint = 0x7f05030e;
        public static int sector_purple = 0x7f05030f;
        public static int sector_red = 0x7f050310;
        public static int stroke = 0x7f050311;
        public static int stroke_soft = 0x7f050312;
        public static int surface = 0x7f050313;
        public static int surface_high = 0x7f050314;
        public static int surface_soft = 0x7f050315;
        public static int text = 0x7f05031c;
        public static int text_dim = 0x7f05031d;
        public static int text_secondary = 0x7f05031e;
        public static int transparent = 0x7f050321;
        public static int white = 0x7f050322;
    }

    public static final class style {
        private style() {
        }

        public static int Button_Outlined = 0x7f0f011f;
        public static int Button_Primary = 0x7f0f0120;
        public static int ShapeAppearance_PoleChudes_Dialog = 0x7f0f0182;
        public static int Text_Body = 0x7f0f0196;
        public static int Text_Category = 0x7f0f0197;
        public static int Text_Clue = 0x7f0f0198;
        public static int Text_Hero = 0x7f0f0199;
        public static int Text_Kicker = 0x7f0f019a;
        public static int Text_Label = 0x7f0f019b;
        public static int Text_Meta = 0x7f0f019c;
        public static int Text_Status = 0x7f0f019d;
        public static int Text_Tagline = 0x7f0f019e;
        public static int TopIconButton = 0x7f0f02f4;
        public static int Theme_PoleChudes = 0x7f0f0280;
        public static int ThemeOverlay_PoleChudes_Dialog = 0x7f0f02f3;
        public static int Widget_Pole_Chip = 0x7f0f0474;
        public static int Widget_Pole_LetterButton = 0x7f0f0475;
    }
}
