package com.jama.carouselview;

import android.view.View;

/**
 * Stand-in for the carouselview library, which no registry here serves: binds one page's view.
 */
public interface CarouselViewListener {
    void onBindView(View view, int position);
}
