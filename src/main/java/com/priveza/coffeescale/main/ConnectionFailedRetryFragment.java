/*
 * Screen shown after a scale connection fails, offering a single retry button. It holds no
 * connection logic: a tap only posts a retry event and a show-auto-connect event on the default
 * EventBus, and subscribers to those events do the work.
 */
package com.priveza.coffeescale.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.RetryAutoConnectEvent;
import com.priveza.coffeescale.events.ShowAutoConnectEvent;

import de.greenrobot.event.EventBus;

public class ConnectionFailedRetryFragment extends Fragment{

	Fragment thisFragment;

    private boolean if_dismissed = false;

    /**
     * Empty public no-argument constructor, which the fragment framework needs in order to
     * re-create the fragment.
     */
    public ConnectionFailedRetryFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        thisFragment = ConnectionFailedRetryFragment.this;

        View view = inflater.inflate(R.layout.fragment_connect_scale_failed_retry, container, false);

        Button retryBtn = (Button) view.findViewById(R.id.connection_failed_retry);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new RetryAutoConnectEvent());
                EventBus.getDefault().post(new ShowAutoConnectEvent());
            }
        });


        return view;
    }

}
