/*
 * Shows a paged setup guide. onCreate creates a Facebook CallbackManager before initGuide, which
 * passes it and the stored first-time flag to GuideAdapter, binds the adapter to the ViewPager and
 * links the circle indicator to that pager. Guide fragments call skip to jump ahead, and activity
 * results go to the same CallbackManager.
 */
package com.priveza.coffeescale.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;
import com.facebook.CallbackManager;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends FragmentActivity implements GuideFragment.OnSkipedListener {
    
    private CallbackManager callbackManager;
    
    private GuideAdapter mAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator mIndicator;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_guide);
        
        // This must exist before initGuide runs, because the adapter hands this instance to every
        // guide fragment it builds in its constructor.
        callbackManager = CallbackManager.Factory.create();

        getActionBar().hide();
        initGuide();
    }

    public void initGuide(){
        SettingPreference settingPreference = new SettingPreference(GuideActivity.this);
        // The first-time flag chooses between the adapter's eight-page and seven-page sets.
        mAdapter = new GuideAdapter(getSupportFragmentManager(), settingPreference.getFirstTime(), callbackManager);
        
        viewPager = (ViewPager)findViewById(R.id.about_pager);
        viewPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one attached.
        viewPager.setOffscreenPageLimit(1);
        
        mIndicator = (CirclePageIndicator)findViewById(R.id.about_indicator);
        mIndicator.setViewPager(viewPager);        
    }
    
    // Forwards activity results to the Facebook callback manager
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void skip(){
        // Rebinding with an initial position moves both the indicator and the pager to index 7,
        // the eighth page.
        mIndicator.setViewPager(viewPager,7);
    }

}
