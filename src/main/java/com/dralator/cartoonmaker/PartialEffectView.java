/*
 * ImageView subclass built from a context alone that adds a start method.
 */
package com.dralator.cartoonmaker;

import android.content.Context;
import android.widget.ImageView;

public class PartialEffectView extends ImageView {

  public PartialEffectView(Context context) {
    super(context);
    
  }

  public void start() {
  }
  
}
