/*
 * Splash screen that fades the logo in and then out, initialises ParseHelper, and after a fixed
 * delay opens either the first-run guide or the main screen. The logo animation and the navigation
 * run independently. The animations report to this activity's listener methods. A background
 * thread sleeps 2200 ms, then starts the next activity and finishes this one, whatever stage the
 * animation has reached.
 */
package com.priveza.coffeescale.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.network.ParseHelper;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.settings.GuideActivity;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class LauncherPage extends Activity implements Animation.AnimationListener
{
	private ImageView mAnimLogo;
	Animation animFadein;
	Animation animFadeout;
	/**
	 * False until the fade-out has been started. onAnimationEnd fires for both animations, and
	 * this flag keeps the end of the fade-out from starting another fade-out.
	 */
	Boolean if_faded_inBoolean = false;
	final Handler handler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_page);

        animFadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animFadeout = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);

        animFadein.setAnimationListener(this);
        animFadeout.setAnimationListener(this);
        
        mAnimLogo = (ImageView) findViewById(R.id.animate_splach);
        mAnimLogo.startAnimation(animFadein);
        
        final SettingPreference setting = new SettingPreference(this);
        // A failed init is logged and ignored, so the splash still moves on to the next screen.
        try{
	        ParseHelper.init(this);
        }catch(Exception e){
        	e.printStackTrace();
        	ApplicationUtils.logcat("LauncherPage", e.getMessage());
        }
        Thread launchThread = new Thread(){
            @Override
            public void run()
            {
                try
                {
                    sleep(2200);
                    // getFirstTime() picks the destination: true opens GuideActivity and false
                    // opens MainActivity. Either way this activity finishes, so Back does not
                    // return to the splash.
                    if(setting.getFirstTime()) {
                    	Intent intent = new Intent(getApplicationContext(),
                            GuideActivity.class);
	                    startActivity(intent);
	                    finish();
                    }else{
            			Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
			            startActivity(intent);
			            finish();
                    }
                }
                catch (InterruptedException e)
                {
                    // If the thread is interrupted during the sleep, no activity is started and
                    // the splash stays on screen.
                    e.printStackTrace();
                	ApplicationUtils.logcat("LauncherPage", e.getMessage());
                }
            }
        };

        launchThread.start();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.launcher_page, menu);
        return true;
    }
    
    @Override
    public void onAnimationEnd(Animation arg0) {
             if (if_faded_inBoolean == false) {
            	 	// After the fade-in ends, waits 500 ms on handler before starting the
            	 	// fade-out.
            	 	handler.postDelayed(new Runnable() {   
                     public void run() {   
                       runOnUiThread(new Runnable() {   
                              @Override   
                              public void run() {   
                            	  	
                            	  	mAnimLogo.startAnimation(animFadeout);
                            	  	if_faded_inBoolean = true;
                              }   
                       });   
       
                    }   
               }, 500);

             }
    }
    @Override 
    public void onAnimationRepeat(Animation arg0) { 
    }
    @Override 
    public void onAnimationStart(Animation arg0) { 
    }
}
