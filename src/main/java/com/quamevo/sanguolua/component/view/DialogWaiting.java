/*
 * A non-cancelable wait dialog with an animated image that posts message 1000 to Sanguo's static
 * handler if it stays up for 30 seconds. show starts a one-shot timer task, and dismiss cancels
 * both the task and its Timer. As a result, each show-dismiss pair owns its own timer. The context
 * passed in must be a Sanguo instance.
 */
package com.quamevo.sanguolua.component.view;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quamevo.sanguolua.Sanguo;
import com.quamevo.sanguolua.google_new.R;

import java.util.Timer;
import java.util.TimerTask;

public class DialogWaiting extends Dialog {

	private int id;
	private ImageView image;
	private Animation animation;
	private Timer dialogTimer;
	private TimerTask dialogTimerTask;
	private DialogWaiting dialogWaiting;
	private Sanguo sActivity;
	/**
	 * Throws ClassCastException unless context is a Sanguo; id is only stored for callers to read
	 * back.
	 */
	public DialogWaiting(Context context, int id) {
		super(context, R.style.zc_dialog_waiting);
		LayoutInflater factory_dialog_waiting = LayoutInflater.from(context);
		View DialogView = factory_dialog_waiting.inflate(R.layout.zc_dialog_waiting_contentview, null);    
		RelativeLayout view = (RelativeLayout)DialogView.findViewById(R.id.zc_dialog_waiting_view);
		this.image = (ImageView)DialogView.findViewById(R.id.zc_dialog_waiting_img);
		// Loaded but not started here; callers reach it through getAnimation.
		this.animation = AnimationUtils.loadAnimation(context, R.anim.zc_dialog_waiting_animation); 
		setCancelable(false);
		setContentView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		this.dialogWaiting = this;
		this.id = id;
		this.sActivity = (Sanguo)context;
		Log.e("quamevo", "onCreateDialog DialogWaiting");
	}
	@Override
	 public void show() {
	  super.show();
		if(dialogTimer == null) 
		{
			dialogTimer = new Timer();
		}
		// A new task is made for each show, since a TimerTask can be scheduled only once.
		dialogTimerTask = new TimerTask() {  
            @Override  
            public void run() {  
            	Log.e("quamevo", "auto dismiss dialog");
            	Sanguo.handler.sendEmptyMessage(1000);
            }  
        };  
		// 30000 ms after showing, unless dismiss cancels it first, the timer thread posts 1000 to
		// Sanguo.handler, which handles it on that handler's thread.
		dialogTimer.schedule(dialogTimerTask, 30000);
	 }
	@Override
	 public void dismiss() {
	  super.dismiss();
	  if(dialogTimer != null) 
		{ 
		  if(dialogTimerTask!=null)
		  {
		  Log.e("quamevo", "dialogTimerTask.cancel()");
		  dialogTimerTask.cancel();
		  dialogTimerTask = null;
		  }
		  // A cancelled Timer cannot schedule again, so it is dropped and the next show creates a
		  // fresh one.
		  dialogTimer.cancel();
		  dialogTimer = null;
		} 
	 }
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public ImageView getImage() {
		return image;
	}
	public void setImage(ImageView image) {
		this.image = image;
	}
	public Animation getAnimation() {
		return animation;
	}
	public void setAnimation(Animation animation) {
		this.animation = animation;
	} 
}
