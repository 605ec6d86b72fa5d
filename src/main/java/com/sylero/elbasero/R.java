package com.sylero.elbasero;

/**
 * Resource IDs for the El Balsero game.
 */
public final class R {

    private R() {
        // Private constructor to prevent instantiation
    }

    /**
     * Color resource IDs
     */
    public static final class color {

        private color() {
            // Private constructor
        }

        public static int black = 2130837506;
        public static int ic_launcher_background = 2130837509;
        public static int purple_200 = 2130837512;
        public static int purple_500 = 2130837513;
        public static int purple_700 = 2130837514;
        public static int teal_200 = 2130837515;
        public static int teal_700 = 2130837516;
        public static int white = 2130837519;
    }

    /**
     * Drawable resource IDs
     */
    public static final class drawable {

        private drawable() {
            // Private constructor
        }

        // Raft sprites
        public static int raft_complete = 2130968669;
        public static int raft_damaged = 2130968671;
        public static int raft_critical = 2130968670;
        public static int raft_frame_25 = 2130968672;
        public static int raft_frame_50 = 2130968673;
        public static int raft_frame_75 = 2130968674;
        public static int raft_sinking = 2130968675;
        public static int raft_with_oars = 2130968676;
        public static int balsa_sprite = 2130968579;

        // Chacho sprites
        public static int chacho_idle = 2130968591;
        public static int chacho_working_hammer = 2130968603;
        public static int chacho_working_rope = 2130968604;
        public static int chacho_wiping_sweat = 2130968602;
        public static int chacho_praying = 2130968593;
        public static int chacho_rowing = 2130968595;
        public static int chacho_sailing = 2130968596;
        public static int chacho_seasick = 2130968597;
        public static int chacho_raining = 2130968594;
        public static int chacho_caught = 2130968586;
        public static int chacho_thinking = 2130968600;
        public static int chacho_exhausted = 2130968590;
        public static int chacho_detected = 2130968587;
        public static int chacho = 2130968585;
        public static int chacho_east = 2130968588;
        public static int chacho_emocionado = 2130968589;
        public static int chacho_north = 2130968592;
        public static int chacho_south = 2130968598;
        public static int chacho_sprite = 2130968599;
        public static int chacho_tired_sprite = 2130968601;
        public static int character_shadow = 2130968605;
        public static int sweat_drops = 2130968698;

        // Chacho walking frames
        public static int walk_left_0 = 2130968701;
        public static int walk_left_1 = 2130968702;
        public static int walk_left_2 = 2130968703;
        public static int walk_right_0 = 2130968704;
        public static int walk_right_1 = 2130968705;
        public static int walk_right_2 = 2130968706;
        public static int walk_right_3 = 2130968707;
        public static int walk_up_0 = 2130968708;
        public static int walk_up_1 = 2130968709;
        public static int walk_up_2 = 2130968710;
        public static int walk_up_3 = 2130968711;
        public static int walk_up_4 = 2130968712;
        public static int footsteps_trail = 2130968620;

        // Police sprites
        public static int police_south = 2130968666;
        public static int police_north = 2130968665;
        public static int police_east = 2130968664;
        public static int police_west = 2130968667;
        public static int police_alert = 2130968663;
        public static int coast_guard = 2130968606;

        // Background sprites
        public static int ocean_background = 2130968659;
        public static int beach_sand_texture = 2130968580;
        public static int dock_background = 2130968614;
        public static int habana_cityscape = 2130968624;
        public static int habana_street_texture = 2130968625;
        public static int habana_building_old = 2130968623;
        public static int habana_building_colonial = 2130968621;
        public static int habana_building_damaged = 2130968622;
        public static int ocean_amanecer = 2130968657;
        public static int ocean_atardecer = 2130968658;
        public static int ocean_noche = 2130968660;
        public static int ocean_waves = 2130968661;
        public static int florida_coast = 2130968619;
        public static int lighthouse = 2130968638;
        public static int construction_platform = 2130968610;
        public static int construction_zone_outline = 2130968611;

        // Danger sprites
        public static int shark_sprite = 2130968686;
        public static int shark_fin = 2130968685;
        public static int storm_clouds_dark = 2130968692;
        public static int lightning_bolt = 2130968639;
        public static int mal_tiempo = 2130968642;
        public static int rain_drop_sprite = 2130968677;
        public static int storm_wave = 2130968693;
        public static int debris_sprite = 2130968612;

        // Resource sprites
        public static int water_bucket = 2130968713;
        public static int tool_box = 2130968700;
        public static int agua_bottle = 2130968577;
        public static int comida_provision = 2130968608;
        public static int proviciones = 2130968668;
        public static int mochila = 2130968643;
        public static int hammer_tool = 2130968626;
        public static int saw_tool = 2130968681;
        public static int rope_coil = 2130968680;
        public static int soga3 = 2130968687;
        public static int soga_1 = 2130968688;
        public static int madera2 = 2130968640;
        public static int madera_side = 2130968641;
        public static int wood_pile = 2130968718;

        // Vehicle sprites
        public static int rescue_boat = 2130968678;
        public static int compass_sprite = 2130968609;
        public static int helicopter_sprite = 2130968627;

        // UI sprites
        public static int success_star = 2130968695;
        public static int success_checkmark = 2130968694;
        public static int palm_trees = 2130968662;
        public static int cdr_alert = 2130968581;
        public static int cdr_calling = 2130968582;
        public static int cdr_idle = 2130968583;
        public static int alarm_icon = 2130968578;
        public static int telephone_icon = 2130968699;
        public static int detection_alert_icon = 2130968613;
        public static int drag_hand_icon = 2130968616;
        public static int ic_volume_off = 2130968636;
        public static int ic_volume_up = 2130968637;
        public static int ic_launcher_background = 2130968634;
        public static int ic_launcher_foreground = 2130968635;
        public static int elbalsero = 2130968617;
        public static int feature_el_balsero = 2130968618;
        public static int celia_cruz = 2130968584;
        public static int sprites_2 = 2130968690;
        public static int sprites_3 = 2130968691;

        // Resource effects
        public static int resource_glow_effect = 2130968679;
        public static int collectable_water_sprite = 2130968607;
        public static int sawdust_particles = 2130968682;
        public static int sparks_effect = 2130968689;
        public static int water_splash = 2130968714;

        // Scenery sprites
        public static int dolphin = 2130968615;
        public static int seagull = 2130968683;
        public static int seaweed = 2130968684;
        public static int sun_bright = 2130968696;
        public static int sun_reflection = 2130968697;
        public static int wave_foam = 2130968715;
        public static int wave_medium = 2130968716;
        public static int wave_small = 2130968717;
    }

    /**
     * Mipmap resource IDs
     */
    public static final class mipmap {

        private mipmap() {
            // Private constructor
        }

        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;
    }

    /**
     * Raw resource IDs
     */
    public static final class raw {

        private raw() {
            // Private constructor
        }

        public static int sound_storm = 2131296274;
        public static int sound_danger_alert = 2131296270;
        public static int sound_lightning = 2131296272;
        public static int sound_wave_crash = 2131296275;
        public static int sound_shark_threat = 2131296273;
        public static int sound_collect_water = 2131296269;
        public static int sound_gameover_drown = 2131296271;
        public static int ahogandose = 2131296256;
        public static int ahora_es_cuando = 2131296257;
        public static int arcade = 2131296258;
        public static int aunque_me_cueste_la_vida = 2131296259;
        public static int azucar = 2131296260;
        public static int detection_sound = 2131296261;
        public static int gameover_sound = 2131296262;
        public static int laisladelencanto = 2131296263;
        public static int lanegratienetumbao = 2131296264;
        public static int mevoypalpueblo = 2131296265;
        public static int nostalgiahabanera = 2131296266;
        public static int prende_la_vela = 2131296267;
        public static int quebellaescuba = 2131296268;
        public static int sound_win = 2131296276;
        public static int step_sound = 2131296277;
        public static int unpasopalanteunpasopatras = 2131296278;
        public static int walking_46245 = 2131296279;
        public static int walking_outside = 2131296280;
        public static int walking_through_grass = 2131296281;
        public static int walking_up_stairs = 2131296282;
    }

    /**
     * String resource IDs
     */
    public static final class string {

        private string() {
            // Private constructor
        }

        public static int app_name = 2131361793;
    }

    /**
     * Style resource IDs
     */
    public static final class style {

        private style() {
            // Private constructor
        }

        public static int Theme_ElBasero = 2131427338;
    }

    /**
     * XML resource IDs
     */
    public static final class xml {

        private xml() {
            // Private constructor
        }

        public static int backup_rules = 2131558400;
        public static int data_extraction_rules = 2131558401;
    }
}
