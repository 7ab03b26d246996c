/*
 * Inflates the bean card form and wires its submit button, which opens CheckInBeanCardActivity.
 * The no-argument constructor sets the flag that makes the button visible. The boolean constructor
 * leaves the flag false, so the button keeps whatever visibility the layout gives it.
 */
package com.priveza.acaiacoffee.beancard;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;

public class CreateBeanCardFragment extends Fragment implements View.OnClickListener {

    private Button btnSubmit;
    private boolean isShowingButton = false;

    public CreateBeanCardFragment(){
        isShowingButton = true;
    }

    public CreateBeanCardFragment(boolean showButton){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_bean_card, container, false);

        initViews(v);

        return v;
    }

    private void initViews(View v){
        btnSubmit = (Button) v.findViewById(R.id.fragment_create_bean_card_btn_submit);
        // Only ever sets VISIBLE and never hides the button, so the layout's default decides the
        // other case.
        if(isShowingButton)
            btnSubmit.setVisibility(View.VISIBLE);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.fragment_create_bean_card_btn_submit){
            // Explicit intent that uses the hosting activity as its context.
            Intent intent = new Intent();
            intent.setClass(getActivity(), CheckInBeanCardActivity.class);
            startActivity(intent);
        }
    }

}
