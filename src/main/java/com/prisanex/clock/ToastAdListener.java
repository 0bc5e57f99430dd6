/*
 * Defines an ad event listener for the ad widgets; it keeps the given context, and each overridden
 * callback is empty, so ad events trigger no action.
 */
package com.prisanex.clock;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
  private Context mContext;

  /**
   * Creates a new ToastAdListener.
   */
  public ToastAdListener(Context context) {
    this.mContext = context;
  } 

  @Override
  public void onAdLoaded() {
  }
  
  @Override
  public void onAdFailedToLoad(int errorCode) {
  }
  
  @Override
  public void onAdOpened() {
  }
  
  @Override
  public void onAdClosed() {
  }

  @Override
  public void onAdLeftApplication() {
  }
}
