/*
 * Shows the create-bean-card screen: it reads an optional product_name extra, prefills the product
 * field with it, sets the title and a taste-and-aroma heading, and adds a CreateBeanCardFragment
 * once. The extra must be read before initViews, which copies bundle_product into the field.
 */
package com.priveza.acaiacoffee.beancard;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class CreateBeanCardActivity extends FragmentActivity {

    private EditText etProductName;
    private TextView tvTitleTasteAndAroma;
    /**
     * Stays empty when the launching intent has no product_name extra, so the field starts blank.
     */
    private String bundle_product = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_bean_card);

        // Both checks cover an intent with no extras or without this key; a key present but mapped
        // to null still assigns null.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("product_name")){
            bundle_product = getIntent().getExtras().getString("product_name");
        }

        setActionBar();
        initViews();
    }

    private void setActionBar(){
        getActionBar().setTitle(ApplicationUtils.getResStr(getApplicationContext(), R.string._TitleOfBeanCard));
        getActionBar().setIcon(R.drawable.iconempty);
        getActionBar().setHomeButtonEnabled(true);
    }

    private void initViews(){
        etProductName = (EditText) findViewById(R.id.activity_create_bean_card_et_product);
        tvTitleTasteAndAroma = (TextView) findViewById(R.id.activity_create_bean_card_tv_fandt);
        etProductName.setText(bundle_product);
        tvTitleTasteAndAroma.setText(ApplicationUtils.getResStr(getApplicationContext(), R.string._Taste) + " & " + ApplicationUtils.getResStr(getApplicationContext(), R.string._Aroma));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Skips adding when recreation has already restored a fragment into the container.
        if (fragmentManager.findFragmentById(R.id.activity_create_bean_card_container) == null) {
            CreateBeanCardFragment frg = new CreateBeanCardFragment();
            fragmentManager.beginTransaction().add(R.id.activity_create_bean_card_container, frg).commit();
        }
    }
}
