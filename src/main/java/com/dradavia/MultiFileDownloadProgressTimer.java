/*
 * Shows a download's progress on the owner's fileSize label at each countdown tick, as the bytes
 * on disk so far against the expected total, both formatted by voids_functions.longByte. The timer
 * keeps the file being written and its total. Its creator must start it, and it calls cancel when
 * the countdown runs out.
 */
package com.dradavia;

import android.os.CountDownTimer;

import java.io.File;

class MultiFileDownloadProgressTimer extends CountDownTimer {
    final voids_functions.multiFileDownload owner;
    final File downloadingFile;
    final long size;

    MultiFileDownloadProgressTimer(
            voids_functions.multiFileDownload download,
            long millisInFuture,
            long countDownInterval,
            File downloadingFile,
            long size
    ) {
        super(millisInFuture, countDownInterval);
        this.owner = download;
        this.downloadingFile = downloadingFile;
        this.size = size;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Progress is the current size on disk of the file being written, read again on every
        // tick.
        long progress = this.downloadingFile.length();
        String total = voids_functions.longByte(this.size);
        // Minus signs are stripped from the progress text, which is shown as "X of Y".
        this.owner.fileSize.setText(voids_functions.longByte(progress).replace("-", "") + " of " + total);
    }

    @Override
    public void onFinish() {
        cancel();
    }
}
