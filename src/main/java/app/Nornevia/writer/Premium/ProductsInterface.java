/*
 * Callback that receives a list of product details from the billing library.
 */
package app.Nornevia.writer.Premium;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.List;

public interface ProductsInterface {
    void skuFun(List<SkuDetails> skuDetails);
}
