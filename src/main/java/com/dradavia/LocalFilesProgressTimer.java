/*
 * Countdown timer that keeps a text view showing how far a destination file's size has reached
 * toward a source file's size; when it finishes it only cancels itself.
 */
package com.dradavia;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.io.File;

class LocalFilesProgressTimer extends CountDownTimer {
  final localFiles owner;
  final TextView fileSize;
  final File destination;
  final File source;

  LocalFilesProgressTimer(localFiles owner, long millisInFuture, long countDownInterval, TextView fileSize, File destination, File source) {
    super(millisInFuture, countDownInterval);
    this.owner = owner;
    this.fileSize = fileSize;
    this.destination = destination;
    this.source = source;
  }

  @Override
  public void onFinish() {
    cancel();
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Both lengths are read again on each tick, so the text follows the destination as it grows;
    // File.length() gives 0 for a file that does not exist.
    this.fileSize.setText(voids_functions.longByte(this.destination.length()) + " of " + voids_functions.longByte(this.source.length()));
  }
}
