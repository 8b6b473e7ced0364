package me.dm7.barcodescanner.zxing;

/** Resource ids used by the barcode scanner view. */
public final class R {
    public static final class styleable {
        public static final int BarcodeScannerView_shouldScaleToFill        = 0;

        public static final int[] BarcodeScannerView = {
            0x7f010110
        };
    }
    public static final class integer {
        public static final int viewfinder_border_length=0x7f0c0000;
        public static final int viewfinder_border_width=0x7f0c0001;
    }

    public static final class color {
        public static final int viewfinder_border=0x7f100119;
        public static final int viewfinder_laser=0x7f10011a;
        public static final int viewfinder_mask=0x7f10011b;
    }

    public static final class attr {
        /** Boolean attribute; when set the viewfinder fills the whole view. */
        public static final int shouldScaleToFill=0x7f010110;
    }

}
