/*
 * Builds a list row from its layout with AndroidAnnotations and shows a club expert object's name,
 * thumbnail and brand. The row forwards taps and size changes to a listener. The annotated view
 * fields are injected after inflation, so loadWithProduct works only once that has happened. Taps
 * on either the button or the whole layout report the loaded object. A resize is reported only
 * when that object is a ClubExpertProduct.
 */
package com.calvifen.beautiful.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvifen.beautiful.BeautifulApplication;
import com.calvifen.beautiful.R;
import com.calvifen.beautiful.model.object.ClubExpertObject;
import com.calvifen.beautiful.model.object.ClubExpertProduct;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_expert_club_item)
public class ExpertClubItemView extends LinearLayout {
    @App
    BeautifulApplication application;

    @ViewById(R.id.expert_club_item_product_brand)
    protected TextView brandTextView;
    @ViewById(R.id.expert_club_layout)
    protected LinearLayout layout;
    @ViewById(R.id.expert_club_item_product_thumbnail)
    protected ImageView thumbnail;
    @ViewById(R.id.expert_club_item_product_name)
    protected TextView nameTextView;
    @ViewById(R.id.expert_club_item_test_button)
    protected Button testButton;

    private ClubExpertObject ceObject;
    private ExpertClubItemViewListener listener;

    public ExpertClubItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpertClubItemView(Context context) {
        super(context);
    }

    /**
     * Stores the object so later clicks and resizes can refer to it; a null product would fail at
     * getName.
     */
    public void loadWithProduct(ClubExpertObject product){
        this.ceObject = product;

        // Other objects leave the button with whatever text it already has, including text set by
        // an earlier load.
        if (product instanceof ClubExpertProduct) {
            testButton.setText(R.string.read_advice);
        }

        nameTextView.setText(product.getName());
        // Image loading is asynchronous through the shared ImageLoader instance, which must be
        // configured before this call.
        String imageUrl = product.getPhotoUrlForSize("ecImage");

        ImageLoader.getInstance().displayImage(imageUrl, thumbnail);
        
        // When brand is null the brand text is left as it was, not cleared.
        if (product.brand != null) {
            brandTextView.setText(product.getBrand().getName());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener hears the new size before the superclass handles it, and only product rows
        // report their size.
        if (ceObject instanceof ClubExpertProduct && listener != null) {
            listener.expertClubItemViewDidResize(w, h);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The button and the whole layout share this handler; ceObject is null if nothing has been
     * loaded yet.
     */
    @Click({R.id.expert_club_item_test_button, R.id.expert_club_layout})
    public void testButtonClicked(){
        if (listener != null) {
            listener.expertClubItemViewTestClicked(ceObject);
        }
    }

    public void setListener(ExpertClubItemViewListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for a row's taps and for size changes of product rows.
     */
    public interface ExpertClubItemViewListener{
        public void expertClubItemViewTestClicked(ClubExpertObject o);
        void expertClubItemViewDidResize(int width, int height);
    }
}
