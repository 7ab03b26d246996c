/*
 * Builds the check-in screen: it sets the action bar title and icon, adds a review fragment once,
 * and lets taps on the detail text toggle a bean-info panel. The first tap that shows the panel
 * creates a CreateBeanCardFragment through its boolean constructor and adds it to the info
 * container. Later taps only switch that container between visible and gone, reusing the same
 * fragment.
 */
package com.priveza.acaiacoffee.beancard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;

public class CheckInBeanCardMainFragment extends Fragment implements View.OnClickListener {

    private TextView tvDetail;
    private FrameLayout layoutBeanInfo;

    private CreateBeanCardFragment fragment;
    /**
     * Starts false, and the fragment field stays null until the panel is first shown.
     */
    private boolean isShowingBeanInfo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_checkin, container, false);
        setActionbar();
        initViews(v);
        return v;
    }

    private void setActionbar(){
        getActivity().getActionBar().setTitle(R.string._CheckIn);
        getActivity().getActionBar().setIcon(R.drawable.iconback);
    }

    private void initViews(View v){
        tvDetail = (TextView) v.findViewById(R.id.fragment_main_check_tv_detail);
        layoutBeanInfo = (FrameLayout) v.findViewById(R.id.fragment_checkin_main_bean_info_container);
        tvDetail.setOnClickListener(this);
        // The null check keeps a restored child fragment from being added a second time after
        // recreation.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_checkin_main_info_reviews_container) == null) {
            BeanCardInfoReviewFragment reviewNormalFragment = new BeanCardInfoReviewFragment();
            getChildFragmentManager().beginTransaction().add(R.id.fragment_checkin_main_info_reviews_container, reviewNormalFragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.fragment_main_check_tv_detail){
            if(!isShowingBeanInfo){
                isShowingBeanInfo = true;
                // On the first show only the fragment is added, and the container's visibility is
                // not changed on this path.
                if(fragment == null){
                    fragment = new CreateBeanCardFragment(false);
                    getChildFragmentManager().beginTransaction().add(R.id.fragment_checkin_main_bean_info_container, fragment).commit();
                }
                else {
                    layoutBeanInfo.setVisibility(View.VISIBLE);
                }
            }
            else {
                // Hiding keeps the fragment attached, so showing again needs only a visibility
                // change.
                isShowingBeanInfo = false;
                layoutBeanInfo.setVisibility(View.GONE);
            }
        }
    }
}
