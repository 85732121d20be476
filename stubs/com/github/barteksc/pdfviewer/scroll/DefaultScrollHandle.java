// Stand-in for the android-pdf-viewer library (a PDF renderer, not served here): a handle that does nothing.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
