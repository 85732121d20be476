/*
 * Countdown timer used as one delayed retry, with ticks that do nothing. When time runs out it
 * checks the owner's network state: with a connection it calls initialise("retry") and then sets
 * isAlive; otherwise it shows the no-internet error toast.
 */
package com.dradavia;

import android.os.CountDownTimer;

class RemoteFilesRetryTimer extends CountDownTimer {
  final remoteFiles owner;

  RemoteFilesRetryTimer(remoteFiles owner, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.owner = owner;
  }

  @Override
  public void onFinish() {
    if (this.owner.isNetworkAvailable(this.owner.mContext)) {
      this.owner.initialise("retry");
      this.owner.isAlive = true;

      return;
    }
    voids_functions.customToast(this.owner.getActivity(), this.owner.getString(R.string.no_internet_connection), "error");
  }

  @Override
  public void onTick(long millisUntilFinished) {
  }
}
