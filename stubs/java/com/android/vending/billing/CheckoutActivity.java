// Stand-in for the Google Play Store's purchase screen, started by the billing stand-in's buy intent.
// It shows the product's title and price from the store catalogue and one button, "Cancel": nothing
// can be paid in this store, so it always finishes with RESULT_CANCELED.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class CheckoutActivity extends Activity {
    static final String EXTRA_SKU = "com.android.vending.billing.SKU";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject product = InAppBillingStandIn.catalogue(this).get(getIntent().getStringExtra(EXTRA_SKU));

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(this);
        tv.setText(product.optString("title") + ": " + product.optString("price"));
        ll.addView(tv);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ll.addView(cancel);

        setContentView(ll);
    }
}
