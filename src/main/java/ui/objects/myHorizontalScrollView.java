package ui.objects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView used for the near me business card (nearme layouts, bizinfoScroll); it
 * can be declared in XML by this name.
 */
public class myHorizontalScrollView extends HorizontalScrollView {

    public myHorizontalScrollView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML calls this (Context, AttributeSet) constructor; without it the layout tag
     * would fail to inflate.
     */
    public myHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
