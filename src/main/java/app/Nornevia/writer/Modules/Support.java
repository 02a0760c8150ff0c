/*
 * Shows six support purchase buttons. onCreate finds the buttons and asks a Purchase for product
 * details, passing itself as the ProductsInterface. skuFun then receives those details and writes
 * each product's price onto the button whose product id matches. Each click handler starts the
 * purchase for one fixed product id.
 */
package app.Nornevia.writer.Modules;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.Premium.ProductsInterface;
import app.Nornevia.writer.Premium.Purchase;
import app.Nornevia.writer.R;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.List;

public class Support extends AppCompatActivity implements ProductsInterface {

    private Button btnSupport1, btnSupport2, btnSupport3, btnSupport4, btnSupport5, btnSupport6;
    Purchase purchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        btnSupport1 = findViewById(R.id.btnSupport1);
        btnSupport2 = findViewById(R.id.btnSupport2);
        btnSupport3 = findViewById(R.id.btnSupport3);
        btnSupport4 = findViewById(R.id.btnSupport4);
        btnSupport5 = findViewById(R.id.btnSupport5);
        btnSupport6 = findViewById(R.id.btnSupport6);

        purchase = new Purchase(this, Purchase.Types.ALL);
        // skuFun is the callback for this request, so the buttons are looked up first.
        purchase.getActiveDetail(this);

    }

    @Override
    public void skuFun(List<SkuDetails> skuDetails) {
        // Products with ids other than support1 to support6 are skipped. An exception during the
        // loop is printed and stops the remaining price updates.
        try {
            for (SkuDetails details : skuDetails) {
                if (details.productId.equals("support1")) {
                    btnSupport1.setText(details.priceText);
                } else if (details.productId.equals("support2")) {
                    btnSupport2.setText(details.priceText);
                } else if (details.productId.equals("support3")) {
                    btnSupport3.setText(details.priceText);
                } else if (details.productId.equals("support4")) {
                    btnSupport4.setText(details.priceText);
                } else if (details.productId.equals("support5")) {
                    btnSupport5.setText(details.priceText);
                } else if (details.productId.equals("support6")) {
                    btnSupport6.setText(details.priceText);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Each handler passes the same product id that skuFun uses to set that button's price.
     */
    public void BtnSupport1Click(View view){ purchase.setPurchase("support1"); }
    public void BtnSupport2Click(View view){ purchase.setPurchase("support2"); }
    public void BtnSupport3Click(View view){ purchase.setPurchase("support3"); }
    public void BtnSupport4Click(View view){ purchase.setPurchase("support4"); }
    public void BtnSupport5Click(View view){ purchase.setPurchase("support5"); }
    public void BtnSupport6Click(View view){ purchase.setPurchase("support6"); }
}
