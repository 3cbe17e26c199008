// Stand-in for PhotoView (not served): the listener PhotoView reports zoom and pan changes to.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
