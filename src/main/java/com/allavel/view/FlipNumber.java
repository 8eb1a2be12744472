/*
 * Builds six TextSwitcher digit slots, one per decimal position counted from the right, styled
 * from XML attributes. startPlus counts up toward a target over a CountDownTimer and writes each
 * tick's number digit by digit into the switchers. setupAnim gives every slot a slide-up-and-fade
 * pair whose length is the per-tick interval. plusNum and minusNum switch updateSwitcher from
 * showing digits to showing a running counter kept in lastnum. Call setDuration before startPlus,
 * because the interval is derived from duration.
 */
package com.allavel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.allavel.huoxiu.R;

import java.util.ArrayList;

public class FlipNumber extends TextView{
	
	 /**
	  * Index 0 holds the ones digit, index 1 the tens and so on, so at most six digits are shown.
	  */
	 ArrayList<TextSwitcher> switchers; 
	 String [] digits = {"0","1","2","3","4","5","6","7","8","9"};
	 
	 float   textSize;
	 int	 textColor;
	 int	 duration;	
	 /**
	  * One animation length per switcher; init sizes it to the switcher count and setupAnim fills
	  * it with the shared interval.
	  */
	 int [] intervals;
	 int	 interval;  
	 int 	 progress;
	 boolean plusNum;
	 boolean minusNum;
	 int 	 lastnum = 0;
	 
	 public FlipNumber(Context context) {
	        super(context);
	        init(context,null);
	    }
	    public FlipNumber(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        init(context,attrs);
	    }
	    
	    private void init(Context context,AttributeSet attrs){
	        setGravity(Gravity.RIGHT);
	        // Attributes missing from XML fall back to these defaults: size 26, black text and
	        // 1000 ms.
	        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.FlipNumber);
	        int defDuration = 1000;
	        textSize 			= typedArray.getDimension(R.styleable.FlipNumber_flipSize, 26);
	        textColor			= typedArray.getInt(R.styleable.FlipNumber_flipTextColor, Color.BLACK);
	        duration			= typedArray.getInt(R.styleable.FlipNumber_flipDuration,defDuration);
	        switchers = getSwitchers(context);
	        // Must run after getSwitchers, because the array length comes from the switcher count.
	        intervals = new int[switchers.size()];
	     	}
	    
	    public void startFlip(){
	    	startFlip(progress);
	    }

	    /**
	     * Only rebuilds the digit animations from the current interval; no text is changed here.
	     */
	    public void startFlip(int progress){
	    	setupAnim();
	    }
	    
	    public void startPlus(final int progress){
	    	if(progress > 0){
	    		// Spreads the duration over the steps, rounding up: a duration of 1000 and a
	    		// progress of 300 give ceil(3.33) = 4 ms per tick. setupAnim comes after this so
	    		// that the animations use the new interval.
	    		interval =(int) Math.ceil((Double.valueOf(duration)/progress));
	    		setupAnim();
	    		// The timer below always runs for 1000 ms; a duration set earlier only affects the
	    		// interval computed above.
	    		duration = 1000;
	    		CountDownTimer timer = new CountDownTimer(duration,interval) {
    				@Override
    				public void onTick(long millisUntilFinished) {
    					// Keeps the division below from dividing by zero, which would happen if
    					// duration had been set to 0.
    					interval = interval == 0?1:interval;
    					// The shown value rises as the remaining time shrinks: with progress 300
    					// and interval 4, 600 ms left gives 300 - 150 = 150, and 1000 ms left
    					// gives 50.
    					int num = (int)(progress - millisUntilFinished / interval);
    					char[] temp = String.valueOf(num).toCharArray();
    					updateSwitcher(temp,switchers);
    				}

    				@Override
    				public void onFinish() {
    					// A tick may stop short of the target, so the exact final value is written
    					// here.
    					char[] temp = String.valueOf(progress).toCharArray();
    					updateSwitcher(temp,switchers);
    				}
    			};
    			timer.start();
	    	}
	    }
	    
	    private void setupAnim() {
	    	// Every slot gets the same length; intervals carries no per-slot values beyond this.
	    	java.util.Arrays.fill(intervals, interval);
			    	  for (int i=0;i<switchers.size();i++) {
			    		  int interval_tmp = intervals[i];
			    		  AnimationSet inAnimSet = new AnimationSet(true);  
			   		      // Incoming text starts one own-height below and slides into place while
			   		      // fading in; outgoing text slides one height up while fading out, which
			   		      // gives the flip.
			   		      TranslateAnimation inTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0);  
			   		      inTranslateAnimation.setDuration(interval_tmp);
			   		      AlphaAnimation inAlphaAnimation = new AlphaAnimation(0,1);//第一个参数表示动画开始的透明度,第二个参数表示动画结束的透明度。 
			   		      inAlphaAnimation.setDuration(interval_tmp);  
			   		      inAnimSet.addAnimation(inTranslateAnimation);
			   		      inAnimSet.addAnimation(inAlphaAnimation);
			   		      
			   		      AnimationSet outAnimSet = new AnimationSet(true);  
			   		      TranslateAnimation outTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,-1f);  
			   		      outTranslateAnimation.setDuration(interval_tmp);
			   		      AlphaAnimation outAlphaAnimation = new AlphaAnimation(1,0);
			   		      outAlphaAnimation.setDuration(interval_tmp);
			   		      outAnimSet.addAnimation(outTranslateAnimation);  
			   		      outAnimSet.addAnimation(outAlphaAnimation);  
			  
			   		     switchers.get(i).setInAnimation(inAnimSet);  
			   		     switchers.get(i).setOutAnimation(outAnimSet); 
		    	}
	    }
	    
	    /**
	     * Digits are read from the end of temp, so switcher i gets the i-th digit from the right;
	     * slots past the number's length keep their old text, e.g. "42" updates only slots 0 and
	     * 1.
	     */
	    private void updateSwitcher(char[] temp,ArrayList<TextSwitcher> switchers){
	    	for (int i=0;i<switchers.size();i++){
	        	TextSwitcher switcher = switchers.get(i);
	        	if(i<temp.length){
	        		String str = String.valueOf(temp[temp.length-1-i]);
	        		// In plus or minus mode the digit is ignored and each updated slot shows
	        		// lastnum ±1, advancing lastnum once per slot, so a two-digit update moves it
	        		// by two.
	        		if(plusNum){
	        			 switcher.setText(lastnum + 1 + "");
	        			 lastnum++;
	        		}else if(minusNum){
	        			 switcher.setText(lastnum - 1 + "");
	        			 lastnum--;
	        		}else{
	        			 switcher.setText(str);
	        		}
	        	}
		    }
	    }
	    
	    private ArrayList<TextSwitcher> getSwitchers(final Context context){
	    	ArrayList<TextSwitcher> switchers = new ArrayList<TextSwitcher>();
        	switchers.add(new TextSwitcher(context));
        	switchers.add(new TextSwitcher(context));
        	switchers.add(new TextSwitcher(context));
        	switchers.add(new TextSwitcher(context));
        	switchers.add(new TextSwitcher(context));
        	switchers.add(new TextSwitcher(context));
		    for(TextSwitcher switcher:switchers){
		    switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				// setFactory builds the switcher's child views with the size and color read in
				// init, so those fields must be set before getSwitchers runs.
				TextView view = new TextView(context);
				view.setTextColor(textColor);
				view.setTextSize(textSize);
				view.setText("");
		        return view;
			}
		    });
		    }
		    return switchers;
	    }
	    
	    /**
	     * Stored for the no-argument startFlip.
	     */
	    public void setProgress(int progress){
	    	this.progress = progress;
	    }
	    
	    /**
	     * The two modes exclude each other: enabling one clears the other, and passing false
	     * returns to plain digit display.
	     */
	    public void plusNum(boolean plus){
	    	minusNum = false;
	    	plusNum = plus;
	    }
	    
	    public void minusNum(boolean minus){
	    	minusNum = minus; 
	    	plusNum = false;
	    }
	    
	    public void setDuration(int duration){
	    	this.duration = duration;
	    }
}
