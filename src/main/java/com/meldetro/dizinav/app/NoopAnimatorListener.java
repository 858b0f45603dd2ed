/*
 * Animator listener whose callbacks all keep the adapter's empty defaults.
 */
package com.meldetro.dizinav.app;

import android.animation.AnimatorListenerAdapter;

  class NoopAnimatorListener extends AnimatorListenerAdapter {
  }
