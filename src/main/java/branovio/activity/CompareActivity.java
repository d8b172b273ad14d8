package branovio.activity;

import android.content.Intent;
import android.view.View;

import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.model.Product;
import branovio.view.CompareView;

public class CompareActivity extends BaseActivity {

    private CompareView compareView;

    @Override
    public void onCreate() {
        // With no product in AppInstance there is nothing to compare, so the screen closes before
        // any view is built.
        if (AppInstance.getInstance().getProduct() == null) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return compareView = new CompareView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2033 && resultCode == RESULT_OK && data != null) {
            if (data.getAction() != null) {
                try {
                    // The product comes back as JSON in the intent's action string, not in an
                    // extra: one object from a list card, a one-element array from the search
                    // results. A parse failure is only printed, and the view stays unchanged.
                    Product product = data.getAction().startsWith("[")
                            ? GSON.fromJson(data.getAction(), Product[].class)[0]
                            : GSON.fromJson(data.getAction(), Product.class);
                    if (product != null) {
                        compareView.fill(product);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }
}
