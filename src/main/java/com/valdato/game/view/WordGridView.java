/*
 * A LinearLayout subclass that adds no behavior of its own and only passes construction to its
 * parent.
 */
package com.valdato.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class WordGridView extends LinearLayout {

    public WordGridView(Context context) {
        super(context);
    }

    /**
     * Layout inflation from XML calls this constructor, passing the attributes declared for the
     * view.
     */
    public WordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
