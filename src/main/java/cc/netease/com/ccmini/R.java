package cc.netease.com.ccmini;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558431;
        public static final int version = 2131558487;

        private string() {
        }
    }
}
