/*
 * Supplies the guide pages for GuideActivity's pager from one of two fixed name sets. It uses the
 * eight-name CONTENT when the first-time flag is true, otherwise the seven-name CONTENT_LOGIN,
 * which lacks p8. The constructor builds one GuideFragment per name up front, each sharing the
 * given CallbackManager. getItem, getCount and getPageTitle all read from that chosen set.
 */
package com.priveza.coffeescale.settings;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.CallbackManager;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
    protected static final String[] CONTENT = new String[] { 
        "p1", 
        "p2", 
        "p3", 
        "p4", 
        "p5", 
        "p6", 
        "p7",
        "p8" 
    };
    
    
    protected static final String[] CONTENT_LOGIN = new String[] { 
        "p1", 
        "p2", 
        "p3", 
        "p4", 
        "p5", 
        "p6", 
        "p7" 
    };
    
    private List<GuideFragment> pages = new ArrayList<GuideFragment>();
    private String[] CONTENT_ARRY;
    private int mCount = 0; 
    private CallbackManager callbackManager;
    
    /**
     * firstTime is unboxed by the if test, so a null flag throws NullPointerException.
     */
    public GuideAdapter(FragmentManager fm, Boolean firstTime, CallbackManager callbackManager) {
        super(fm);
        this.callbackManager = callbackManager;
        
        if(firstTime){
            mCount = CONTENT.length;
            CONTENT_ARRY = CONTENT;
        }else{
            mCount = CONTENT_LOGIN.length;
            CONTENT_ARRY = CONTENT_LOGIN;
        }
        
        iniPages(CONTENT_ARRY.length);
    }
    
    /**
     * Runs once from the constructor; with the first-time set, indices 0 to 7 yield pages p1 to
     * p8.
     */
    private void iniPages(int _count){
        for(int i=0;i<_count;i++){
            pages.add(GuideFragment.newInstance(CONTENT_ARRY[i], callbackManager));
        }
    }
    
    @Override
    public GuideFragment getItem(int position) {
        // Returns the prebuilt fragment rather than a new one, so positions follow the list order
        // that iniPages filled.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return mCount;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        return CONTENT_ARRY[position];
    }

    @Override
    public int getIconResId(int index) {
      // Returns 0 for every index, so no icon resource is supplied.
      return 0;
    }
}
