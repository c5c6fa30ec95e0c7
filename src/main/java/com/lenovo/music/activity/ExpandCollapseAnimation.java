/*
 * Animates a view inside a LinearLayout open or shut by sliding its bottom margin between minus
 * its measured height and zero, requesting layout on each frame. Mode 0 expands; any other mode
 * collapses and ends with the view GONE.
 */
package com.lenovo.music.activity;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandCollapseAnimation extends Animation {    
    private View view;    
    private int mode;  //0 : Expand;  others : collapse  
    private int height;    
    private LinearLayout.LayoutParams layoutParams;  

    /**
     * The view must already be measured and must use LinearLayout.LayoutParams, or the cast fails;
     * the start margin is applied here, before the first frame.
     */
    public ExpandCollapseAnimation(View v, int mode){    
        this.view = v;    
        this.height = this.view.getMeasuredHeight();   
       
        layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();  
        this.mode = mode;  
        if(mode == 0){  
          layoutParams.bottomMargin = -height;  
        }
        else{  
          layoutParams.bottomMargin = 0;  
        } 
        v.setVisibility(View.VISIBLE);     
    }    
  
    @Override    
    protected void applyTransformation(float interpolatedTime, Transformation t) {    
        super.applyTransformation(interpolatedTime, t);   
        if(interpolatedTime <1){  
            if(mode == 0){  
              // With height 200 and time 0.25, expand gives -150 and collapse gives -50.
              layoutParams.bottomMargin = -height +(int)(height * interpolatedTime) ;   
            }
            else{       
              layoutParams.bottomMargin = -(int)(height * interpolatedTime);
            }
          Log.i("ExpandCollapseAnimation", "anim height "+layoutParams.bottomMargin);
          view.requestLayout();         
        }
        else{       
          // At time 1 the exact end margin is set, so integer rounding leaves no gap.
          if(mode == 0){  
            layoutParams.bottomMargin = 0;  
            view.requestLayout(); 
          }
          else{ 
            layoutParams.bottomMargin = -height;  
            view.setVisibility(View.GONE);     
            view.requestLayout();    
          }
        }    
    }    
  
}
