package me.grantland.autofittextview;

public final class R {
    public static final class styleable {
        public static final int[] AutofitTextView = {
			0x7f01005d, 0x7f01005e, 0x7f01005f
        };
        public static final int AutofitTextView_minTextSize = 0;
        public static final int AutofitTextView_precision = 1;
        public static final int AutofitTextView_sizeToFit = 2;
    };
    public static final class attr {
    		public static final int minTextSize=0x7f01005d;
    		public static final int precision=0x7f01005e;
    		public static final int sizeToFit=0x7f01005f;
			
	}
}
