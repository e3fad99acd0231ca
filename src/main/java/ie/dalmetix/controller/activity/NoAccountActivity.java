/*
 * Shows a full-screen prompt for users without an account. The prompt fades in once its view is
 * posted. Tapping the background or pressing back fades it out, and the activity finishes only
 * when the fade-out ends. The sign-in button starts the fade-out and then calls
 * shuffleApp.startLoginProcess(false).
 */
package ie.dalmetix.controller.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import ie.dalmetix.R;

public class NoAccountActivity extends BaseActivity
{
	private static final String TAG = NoAccountActivity.class.getSimpleName();
	
	private RelativeLayout lytNoAccount;
			
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		// Like the other screens, return early when no layout was set, so lytNoAccount is not
		// looked up.
		if(shuffleApp != null && shuffleApp.frameworkInitialised)
		{
			setContentView(R.layout.activity_no_account);
		}
		else return;
		
		lytNoAccount = findViewById(R.id.lytNoAccount);
		// The whole overlay acts as a close button; the sign-in button inside it has its own
		// listener.
		lytNoAccount.setOnClickListener(onCloseButtonListener);		
		lytNoAccount.findViewById(R.id.btnSignIn).setOnClickListener(onSignInButtonListener);
		
		// Posting starts the fade after the view is attached rather than during onCreate.
		lytNoAccount.post(new Runnable()
		{			
			@Override
			public void run()
			{
				fadeIn();
			}
		});				
	}
	
	public  @Override void onPause()
	{
		super.onPause();
		// Turns off the window transition so the fade is the only visible animation.
		overridePendingTransition(0, 0);
	}
	public  @Override void onResume()
	{	
		super.onResume();
	}
	public  @Override void onDestroy()
	{
		super.onDestroy();
	}
	public @Override void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}
	public @Override void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
	}
	public @Override void onNewIntent(Intent i)
	{
		super.onNewIntent(i);
	}

	public @Override boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here, and closing waits for the fade-out to end.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			fadeOut();
			return true;	
		}
		else return super.onKeyDown(keyCode, event);
	}

	public View.OnClickListener onCloseButtonListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			fadeOut();
		}
	};

	public View.OnClickListener onSignInButtonListener = new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			if(shuffleApp == null) return;
			
			fadeOut();

			// Called while the fade-out is still running, not after it.
			shuffleApp.startLoginProcess(false);
		}
	};
	
	public void fadeIn()
	{
		Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeIn.setAnimationListener(fadeInListener);
		lytNoAccount.startAnimation(fadeIn);
	}		
	public void fadeOut()
	{
		Animation fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		fadeOut.setAnimationListener(fadeOutListener);
		lytNoAccount.startAnimation(fadeOut);
	}
	
	/**
	 * The overlay is made VISIBLE only when the fade-in ends.
	 */
	Animation.AnimationListener fadeInListener = new Animation.AnimationListener()
    {
		public void onAnimationEnd(Animation animation)
		{
			lytNoAccount.setVisibility(View.VISIBLE);
		}
    	public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}		
    };
	
    /**
     * GONE and finish() wait for the fade to end, so the screen stays up for the length of the
     * animation.
     */
    Animation.AnimationListener fadeOutListener = new Animation.AnimationListener()
    {
		public void onAnimationEnd(Animation animation)
		{			
			lytNoAccount.setVisibility(View.GONE);
			finish(); 
		}
    	public void onAnimationRepeat(Animation animation) {}
		public void onAnimationStart(Animation animation) {}		
    };	
}
