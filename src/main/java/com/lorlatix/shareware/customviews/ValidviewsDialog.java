/*
 * Dialog that explains valid or invalid views, picked by the type string given at construction.
 * onCreate sets the layout and the window style, then fills the title and description from string
 * resources. Both buttons only dismiss it.
 */
package com.lorlatix.shareware.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.lorlatix.shareware.R;

public class ValidviewsDialog extends Dialog implements android.view.View.OnClickListener {

    Button yes, no;
    MyFontTextView title,description;
    String type;

    /**
     * The type is only stored here; it is read in onCreate when the dialog is first shown.
     */
    public ValidviewsDialog(@NonNull Context context,String type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.valid_invalid_views_dialog_layout);
        // The transparent window background lets the layout's own shape show, and DialogAnimation
        // plays on show and hide.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        yes = findViewById(R.id.bs_ok_btn);
        no = findViewById(R.id.bs_close_btn);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        title = findViewById(R.id.bs_title);
        description = findViewById(R.id.bs_description);
        // Shows the valid-views texts when this comparison holds and the invalid-views texts in
        // every other case, including a null type.
        if(type=="valid"){
          title.setText(R.string.valid_views_title);
           description.setText(R.string.valid_views_description);
        }else{
            title.setText(R.string.invalid_views_title);
            description.setText(R.string.invalid_views_description);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog; no result is passed back to the caller.
        dismiss();
    }
}
