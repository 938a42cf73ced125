/*
 * A labelled text-entry control: it inflates its layout, shows the given title and returns the
 * text box content as its value; setValue fills the box in advance.
 */
package ixnorex.com.module_defects.controls;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixnorex.com.module_defects.R;
import ixnorex.com.module_defects.models.DefActionItem;

public class EditTextControl extends CustomControl {

    private LinearLayout mainLayout;
    private TextView titleTextView;
    private EditText valueEditText;

    public EditTextControl(DefActionItem defActionItem, Activity activity, String title) {
        super(defActionItem, activity);

        // Must come before setText, because titleTextView stays null until the layout is inflated.
        initViewVariables();
        titleTextView.setText(title);
    }

    public void setValue(String value){
        valueEditText.setText(value);
    }

    private void initViewVariables() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent and left unattached; callers add getView to their own layout.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.def_custom_control_edit_text,
                null);

        titleTextView = mainLayout.findViewById(R.id.titleTextView);
        valueEditText = mainLayout.findViewById(R.id.valueEditText);
    }

//region base class implementation
    @Override
    public View getView() {
        return mainLayout;
    }

    @Override
    public String getValue() {
        // Gives an empty string when nothing is typed.
        return valueEditText.getText().toString();
    }
//endregion
}
