/*
 * Text view that applies montserrat_bold.ttf from the assets "font/" folder whenever it is
 * inflated with attributes. When created in code without attributes it keeps the default typeface.
 */
package com.lorlatix.shareware.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorlatix.shareware.R;

@SuppressLint("AppCompatCustomView")
public class MyFontTextView extends AppCompatTextView {

    public MyFontTextView(Context context) {
        super(context);
        // With null attrs, init skips the font, so views created in code keep the default
        // typeface.
        init(null);
    }

    public MyFontTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
     * The font name is fixed; the styled attributes are obtained and recycled, but no value is
     * read from them.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyFontTextView);
            String fontName = "montserrat_bold.ttf";

            try {
                Typeface myTypeface = Typeface.createFromAsset(getContext()
                        .getAssets(), "font/" + fontName);
                // If the asset is missing or can't be parsed, the exception is printed and the
                // current typeface stays.
                setTypeface(myTypeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
            a.recycle();
        }
    }
}
