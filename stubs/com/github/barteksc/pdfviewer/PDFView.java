// Stand-in for the android-pdf-viewer library (a PDF renderer, not served here): a plain view that
// takes the file and the page to show and draws none.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;

public class PDFView extends View {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator();
    }

    public class Configurator {
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        /**
         * Does nothing here, while the real library opens the file and renders its pages.
         */
        public void load() {
        }
    }
}
