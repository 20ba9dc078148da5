/*
 * Shows a promo dialog anchored to the bottom-right of the screen, with a title and an image
 * fetched by Glide from a URL. The constructor only stores the title and URL. onCreate inflates
 * the layout, adjusts the window and binds the views. The OK button, the close button and the card
 * all dismiss it, and outside taps do not.
 */
package com.lorlatix.shareware.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.lorlatix.shareware.R;

public class MyCustomDialog extends Dialog implements
        View.OnClickListener {

    public Activity c;
    public Dialog d;
    public String ptitle = "",pimageurl="";
    public Button yes, no;
    public ImageView promo_image;
    public TextView bs_modal_title;
    public CardView bs_ok_card;

    /**
     * Only stores the activity, title and image URL; nothing is built until the dialog is shown
     * and onCreate runs.
     */
    public MyCustomDialog(Activity a,String title,String imageurl) {
        super(a);
        this.c = a;
        this.ptitle = title;
        this.pimageurl = imageurl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because window features can't be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.offer_bottom_sheet_dialog2);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation2;
        Window window = this.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
        // Clears the FLAG_ALLOW_LOCK_WHILE_SCREEN_ON bit and leaves the other window flags as they
        // are.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        window.setAttributes(wlp);
        bs_ok_card = findViewById(R.id.bs_ok_card);
        yes = findViewById(R.id.bs_ok_btn);
        no = findViewById(R.id.bs_close_btn);
        promo_image = findViewById(R.id.bs_modal_image);
        bs_modal_title = findViewById(R.id.bs_modal_title);
        // Taps outside the dialog don't close it, so it goes away only through its views or the
        // back key.
        this.setCanceledOnTouchOutside(false);
       yes.setOnClickListener(this);
        no.setOnClickListener(this);
        bs_ok_card.setOnClickListener(this);
        bs_modal_title.setText(ptitle);
        // Glide is given the application context, so the image request is bound to the
        // application's lifecycle rather than the activity's.
        Glide.with(c.getApplicationContext())
                .load(pimageurl)
                .fitCenter().into(promo_image);

    }

    @Override
    public void onClick(View v) {
        // Every branch, and the default, ends in dismiss, so any click on a registered view closes
        // the dialog.
        switch (v.getId()) {
            case R.id.bs_ok_btn:
                dismiss();
                break;
            case R.id.bs_close_btn:
                dismiss();
                break;
            case R.id.bs_ok_card:
                dismiss();
                break;

            default:
                break;
        }
        dismiss();
    }
}
