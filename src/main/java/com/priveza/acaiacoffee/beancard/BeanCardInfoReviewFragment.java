package com.priveza.acaiacoffee.beancard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;

/**
 * The reviews part of the check-in screen (CheckInBeanCardMainFragment): bean cards carry no
 * reviews yet, so it tells so.
 */
public class BeanCardInfoReviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bean_card_info_review, container, false);
    }
}
