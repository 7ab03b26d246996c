/*
 * Hosts the bean-stash form as one fragment in R.id.container and handles its action bar, done
 * button and discard prompt. The fragment reports through the shared handler whether saving is
 * allowed, and the handler stores that in if_can_save, which the done item checks before calling
 * saveBeanStash. The fragment's starting selection comes from the intent's "selected" string list,
 * or from an empty list when there are no extras. Back and the home arrow both lead to the discard
 * dialog.
 */
package com.garravio.beanstash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.newbeanstash.NewCreateBeanStashFragment;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.ArrayList;

public class CreateBeanStash extends FragmentActivity {

    public static final String TAG = "CreateBeanStash ";
    NewCreateBeanStashFragment createBeanStashFragment;
    /**
     * Set only by the handler from the fragment's "ifenablesave" flag; it starts false, so done is
     * refused until the fragment reports otherwise.
     */
    private Boolean if_can_save = false;




    @Override
    protected void onSaveInstanceState(Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // is set; it provides the action bar that setActionBar configures.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_create_bean_stash);
        // On recreation the fragment manager restores the fragment itself, so a new one is added
        // only on first creation; after that the restored fragment is looked up and given the handler.
        if (savedInstanceState == null) {

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // When extras exist but hold no "selected" entry, getStringArrayList yields null,
                // and that null is what the fragment receives.
                ArrayList<String> bean = extras.getStringArrayList("selected");
                createBeanStashFragment = new NewCreateBeanStashFragment(bean);
                getSupportFragmentManager().beginTransaction().add(R.id.container, createBeanStashFragment).commit();
                createBeanStashFragment.setHandler(handler);
            }
            else {
                ArrayList<String> a = new ArrayList<>();
                createBeanStashFragment = new NewCreateBeanStashFragment(a);
                createBeanStashFragment.setHandler(handler);
                getSupportFragmentManager().beginTransaction().add(R.id.container, createBeanStashFragment).commit();
            }
        }
        else {
            // The handler belongs to this activity instance, so it is passed again to the restored
            // fragment.
            createBeanStashFragment = (NewCreateBeanStashFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (createBeanStashFragment != null) {
                createBeanStashFragment.setHandler(handler);
            }
        }

        Log.i(TAG, "create bean stash actuvutry!");
        setActionBar();
    }
    public void setActionBar(){
        // getActionBar depends on the feature requested in onCreate; setDisplayHomeAsUpEnabled
        // shows the arrow that onOptionsItemSelected handles as android.R.id.home.
        getActionBar().setTitle(getResources().getString(R.string.string_bean_stash));
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onBackPressed() {
        // Ask before discarding instead of closing right away
        if(createBeanStashFragment != null) {
            // The superclass is never called, so back alone does not close the screen; it closes
            // only when the dialog's OK runs finish, and with no fragment the press does nothing.
            try {
                showDicardDialog();
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        if(if_can_save){

        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_bean_stash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Becomes true only after an allowed done press, so other items and the home arrow fall
        // through to the superclass at the return.
        boolean result = false;
        int id = item.getItemId();
        if(id == R.id.create_beanstash_action_done){
            if(if_can_save) {
                if(createBeanStashFragment != null) {
                    try{
                        createBeanStashFragment.saveBeanStash();
                    }catch(Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Save Bean Stash Failed!!");
                        ApplicationUtils.toaster(this, "Save Bean Stash Failed");
                        return true;
                    }
                }
                // saveBeanStash finishes the screen itself once the stash is saved; a failed save
                // keeps the screen open.
                result = true;
            }
            else {
                // Returning false reports the item as not handled while if_can_save is still
                // false.
                ApplicationUtils.toaster(this, "Please choose bean type");
                return false;
            }

        }
        else if(id == android.R.id.home){
            if(createBeanStashFragment != null) {
                try {
                    showDicardDialog();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return result ? result : super.onOptionsItemSelected(item);
    }

    /**
     * OK calls finish and drops any unsaved input; Cancel's listener is empty, so the dialog just
     * closes and the screen stays.
     */
    public void showDicardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(ApplicationUtils.getResStr(this, R.string.msg_discard_beanstash));
        builder.setPositiveButton(ApplicationUtils.getResStr(this, R.string.string_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.setNegativeButton(ApplicationUtils.getResStr(this, R.string.string_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity. Each message replaces if_can_save with the "ifenablesave" boolean
     * from its data Bundle, which is false when the key is absent.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if_can_save = msg.getData().getBoolean("ifenablesave");
            Log.i(TAG, "can save?" + String.valueOf(msg.getData().getBoolean("ifenablesave")));
        }
    };
}
