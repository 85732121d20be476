package com.dradavia;

import android.os.CountDownTimer;

import java.io.File;

class voids_functions$multiFileDownload$1 extends CountDownTimer {
    final voids_functions.multiFileDownload this$0;
    final File downloadingFile;
    final long size;

    voids_functions$multiFileDownload$1(
            voids_functions.multiFileDownload download,
            long millisInFuture,
            long countDownInterval,
            File downloadingFile,
            long size
    ) {
        super(millisInFuture, countDownInterval);
        this.this$0 = download;
        this.downloadingFile = downloadingFile;
        this.size = size;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Progress is the current size on disk of the file being written, read again on every
        // tick.
        long progress = this.downloadingFile.length();
        String status = voids_functions.longByte(this.size);
        // Minus signs are stripped from the progress text, which is shown as "X of Y".
        this.this$0.fileSize.setText((voids_functions.longByte(progress).replace("-", "") + " of " + status));
    }

    @Override
    public void onFinish() {
        cancel();
    }
}
