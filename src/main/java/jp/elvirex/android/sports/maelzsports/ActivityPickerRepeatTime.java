/*
 * Picks a repeat count from 1 to 99, where 1 is shown as the none label. The same extra key
 * carries the starting count in and the chosen count out, and the count defaults to 1. Every
 * picker change goes through setRepeatValue, which keeps the label and the picker in step.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

public class ActivityPickerRepeatTime extends Activity {

    /**
     * Clamps into 1 to 99 before showing the value: 0 becomes 1 and shows the none label, and 5
     * shows "5".
     */
    private void setRepeatValue(int value) {
        int tmpValue = value;
        if (tmpValue < 1) {
            tmpValue = 1;

        } else if (tmpValue > 99) {
            tmpValue = 99;
        }

        CharSequence repeatTimeString = "";
        if (tmpValue <= 1) {
            repeatTimeString = getText(R.string.label_none);

        } else {
            repeatTimeString = "" + tmpValue;
        }

        repeatTimeText.setText(repeatTimeString);
        repeatPicker.setValue(tmpValue);
    }



    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_picker_repeat_time);


        //= Link view with object =//
        repeatTimeText = (TextView) findViewById(R.id.repeat_time_picker_repeat_time);

        repeatPicker = (NumberPicker) findViewById(R.id.repeat_time_picker_picker);

        noteText = (TextView) findViewById(R.id.repeat_time_picker_note);

        okButton = (Button) findViewById(R.id.repeat_time_picker_button_ok);

        cancelButton = (Button) findViewById(R.id.repeat_time_picker_button_cancel);


        //= Set listener =//
        repeatPicker.setMinValue(1);
        // The range is set before setRepeatValue first runs, so the initial value is not clamped
        // to the picker's old range.
        repeatPicker.setMaxValue(99);

        repeatPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Reads the picker again rather than using newVal; the two hold the same value
                // here.
                setRepeatValue(repeatPicker.getValue());
            }
        });

        if (!getText(R.string.language_id).equals("ja")) {
            // Only the upper limit is shown, with the number before the label for Japanese.
            noteText.setText("" + getText(R.string.label_max) + 99);

        } else {
            noteText.setTypeface(Typeface.DEFAULT);
            noteText.setText("" + 99 + getText(R.string.label_max));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOk = new Intent();
                // Returned under the same key the caller uses for the starting value.
                intentOk.putExtra("ActivityPickerRepeatTime", repeatPicker.getValue());
                setResult(RESULT_OK, intentOk);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCancel = new Intent();
                setResult(RESULT_CANCELED, intentCancel);
                finish();
            }
        });


        //= Set initial value =//
        Intent intent = getIntent();
        // A missing extra starts at 1, which shows the none label.
        setRepeatValue(intent.getIntExtra("ActivityPickerRepeatTime", 1));
    }


    //= Field =//
    private TextView repeatTimeText;

    private NumberPicker repeatPicker;

    private TextView noteText;

    private Button okButton;
    private Button cancelButton;
}
