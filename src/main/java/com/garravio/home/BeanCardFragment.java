/*
 * Shows a searchable list of bean cards and offers to create a new card named after the search
 * text. onCreateView fills the list view from an in-memory list. A text watcher on the search
 * field shows the create button, labelled with the typed text, while the field is non-empty.
 * Tapping the button opens CreateBeanCardActivity with that text as an extra.
 */
package com.garravio.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.priveza.acaiacoffee.beancard.BeanCard;
import com.priveza.acaiacoffee.beancard.BeanCardListAdapter;
import com.priveza.acaiacoffee.beancard.CreateBeanCardActivity;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class BeanCardFragment extends Fragment {
	/**
	 * Extra key under which the typed name reaches CreateBeanCardActivity.
	 */
	public static final String CREATE_BEAN_CARD_NAME = "product_name";
	private BeanCardListAdapter adapter;
	private ListView listview;
	private EditText etSearchBC;
	private Button btnCreateBC;
	private List<BeanCard> list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mFragmentView = inflater.inflate(
				R.layout.fragment_bean_card, container, false);
		
		listview = (ListView) mFragmentView.findViewById(R.id.fragment_bean_card_lv);
		etSearchBC = (EditText) mFragmentView.findViewById(R.id.fragment_bean_card_et_search);
		btnCreateBC = (Button) mFragmentView.findViewById(R.id.fragment_bean_card_btn_add);
		list = new ArrayList<BeanCard>();
		// The list starts with three BeanCard objects built by the no-argument constructor;
		// nothing in this fragment loads cards from storage.
		for (int i = 0; i < 3; i++){
			list.add(new BeanCard());
		}

		adapter = new BeanCardListAdapter(getActivity().getLayoutInflater(), list);
		listview.setAdapter(adapter);
		
		etSearchBC.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, including the one that empties the field, and
				// afterTextChanged then hides the button again. Typing "abc" shows a button
				// reading the _AddBeanCard string followed by "abc" in quotes.
				btnCreateBC.setVisibility(View.VISIBLE);
				btnCreateBC.setText(ApplicationUtils.getResStr(getActivity(), R.string._AddBeanCard)
						+" \""+etSearchBC.getText().toString()+"\"");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() == 0){
					btnCreateBC.setVisibility(View.GONE);
				}
			}
		});
		
		btnCreateBC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        intent.setClass(getActivity(), CreateBeanCardActivity.class);
				intent.putExtra(CREATE_BEAN_CARD_NAME,etSearchBC.getText().toString());
		        startActivity(intent);
			}
		});

		return mFragmentView;
	}

	
}
