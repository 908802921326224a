/*
 * Shows a full-screen splash layout, then opens Main2Activity after half a second and finishes
 * itself. A Timer runs the switch on its own thread, so the switch is posted back to the UI
 * thread.
 */
package com.velvatra.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjumantalbaislami.ati_pak.R;

import java.util.Timer;
import java.util.TimerTask;

public class splash extends Activity {


	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// TimerTask.run executes on the Timer's thread, and activities must be started from
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent in = new Intent().setClass(splash.this,Main2Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
					// Finishing removes the splash from the back stack, so Back from the main
					// screen does not return here.
					finish();
				}
			});
		}
	};

	/**
	 * Delay in milliseconds before the main screen opens.
	 */
	private long delay = 500;
	private Timer timer;
	TranslateAnimation animation;
	String mypass;

	Intent in;
	public ImageView Image;
	TextView txt;
	EditText pass;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // Window features must be requested before any content is set, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		timer = new Timer();
		timer.schedule(task, delay);
	}

	// Leaving the splash, Back included, stops the pending switch to the main screen.
	@Override
	protected void onDestroy() {
		// Cancelling discards the scheduled task and ends the timer's thread, and a cancelled
		// Timer cannot be reused.
		timer.cancel();
		super.onDestroy();
	}





}
