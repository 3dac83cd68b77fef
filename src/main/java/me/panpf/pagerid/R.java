package me.panpf.pagerid;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int pi_allowWidthFull = 2130903506;
        public static final int pi_bottomLineColor = 2130903507;
        public static final int pi_bottomLineHeight = 2130903508;
        public static final int pi_disableTensileSlidingBlock = 2130903509;
        public static final int pi_disableViewPager = 2130903510;
        public static final int pi_slidingBlock = 2130903511;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] PagerIndicator;
        public static final int PagerIndicator_pi_allowWidthFull = 0;
        public static final int PagerIndicator_pi_bottomLineColor = 1;
        public static final int PagerIndicator_pi_bottomLineHeight = 2;
        public static final int PagerIndicator_pi_disableTensileSlidingBlock = 3;
        public static final int PagerIndicator_pi_disableViewPager = 4;
        public static final int PagerIndicator_pi_slidingBlock = 5;

        private styleable() {
        }

        static {
            PagerIndicator = new int[]{2130903506, 2130903507, 2130903508, 2130903509, 2130903510, 2130903511};
        }
    }
}
