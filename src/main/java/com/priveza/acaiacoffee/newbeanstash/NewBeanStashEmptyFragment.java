/*
 * Placeholder screen for when no bean stash rows exist, with a button that opens CreateBeanStash.
 * It listens on EventBus between onCreate and onDestroy and rechecks the database on each
 * UpdateListEvent. Once rows exist and the user is logged in, it replaces its own child container
 * with NewBeanStashFragment, which swaps this fragment back in when the list empties.
 */
package com.priveza.acaiacoffee.newbeanstash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.acaiacoffee.events.UpdateListEvent;
import com.priveza.coffeescale.R;
import com.priveza.utility.GlobalSettings;
import com.garravio.beanstash.CreateBeanStash;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewBeanStashEmptyFragment extends Fragment {
    public static final String TAG = "MainProfileBrewPrintFragment";

    public Button btnCreate;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Registration errors are swallowed, so a failed register leaves the fragment silently
            // deaf to UpdateListEvent.
            EventBus.getDefault().register(this);
        } catch (java.lang.Exception e) { }
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (java.lang.Exception e) { }
    }

    /**
     * Called by EventBus for each posted UpdateListEvent, since EventBus dispatches to onEvent
     * methods by parameter type.
     */
    public void onEvent(UpdateListEvent event) {
        try {
            if (get_num_of_local_beanstashs() > 0) {
                if (GlobalSettings.check_if_logged_in(getActivity())) {
                    NewBeanStashFragment fragment = new NewBeanStashFragment();
                    FragmentManager fragmentManager = getChildFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.bean_stash_fragment_empty_container, fragment)
                            .commitAllowingStateLoss();
                }
            }
        } catch (java.lang.Exception e) { }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private int get_num_of_local_beanstashs(){
        int count = 0;
        // Loads every row just to count them; a null list counts as 0.
        List<BeanStashEntity> list = BeanStashEntity.listAll(BeanStashEntity.class);
        if(list!=null){
            count = list.size();
        }
        return count;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        android.view.LayoutInflater factory_inflater = android.view.LayoutInflater.from(getActivity());
        final View view = factory_inflater.inflate(R.layout.fragment_beanstash_empty, container, false);

        // With rows present and a logged-in user, the create button is left unwired, btnCreate
        // stays null and the view is returned bare.
        if ((get_num_of_local_beanstashs() > 0) && GlobalSettings.check_if_logged_in(getActivity())) { return view; }

        btnCreate = (Button)view.findViewById(R.id.beanstashfragmentempty_create);
        btnCreate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateBeanStash.class);
                getActivity().startActivity(intent);
            }

        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
