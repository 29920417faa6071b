package ad.simula.ad.sdk;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int game_icon = 0x7f08016a;
        public static int games_unavailable = 0x7f08016b;
        public static int ic_arrow_right = 0x7f08016c;
        public static int minigame_interstitial_background = 0x7f0802b7;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_Simula_Interstitial = 0x7f1403a4;

        private style() {
        }
    }
}
