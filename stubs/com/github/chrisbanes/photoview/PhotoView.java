/*
 * Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.PhotoView (2.x is served by no
 * registry): hands on to the served PhotoView 1.2.4 (com.github.chrisbanes.photoview:library),
 * whose zoomable ImageView lives in uk.co.senab.photoview.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }
}
