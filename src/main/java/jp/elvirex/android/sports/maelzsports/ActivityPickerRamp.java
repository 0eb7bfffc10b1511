/*
 * Picks a ramp length in seconds from 0 up to a maximum, where 0 is shown as an immediate start.
 * The caller sends the upper limit under the time key and the current ramp under the ramp key. The
 * limit defaults to 120 and is capped at 30. OK returns the picker value under the ramp key.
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

public class ActivityPickerRamp extends Activity {

    /**
     * Upper limit for the picker and for setRampValue; it is never above 30 once onCreate has run.
     */
    private int maxRamp;



    /**
     * Clamps the value into 0 to maxRamp, then updates the label and the picker. With a maxRamp of
     * 30, 45 shows "30" plus the seconds label, while 0 or less shows the immediate label.
     */
    private void setRampValue(int value) {
        int tmpValue = value;
        if (tmpValue < 0) {
            tmpValue = 0;

        } else if (tmpValue > this.maxRamp) {
            tmpValue = this.maxRamp;
        }

        CharSequence rampString = "";
        if (tmpValue <= 0) {
            rampString = getText(R.string.label_immediate);

        } else {
            rampString = "" + tmpValue + getText(R.string.label_sec);
        }

        rampText.setText(rampString);
        rampPicker.setValue(tmpValue);
    }



    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_picker_ramp);


        //= Link view with object =//
        rampText = (TextView) findViewById(R.id.ramp_picker_ramp);

        rampPicker = (NumberPicker) findViewById(R.id.ramp_picker_picker);

        noteText = (TextView) findViewById(R.id.ramp_picker_note);

        okButton = (Button) findViewById(R.id.ramp_picker_button_ok);

        cancelButton = (Button) findViewById(R.id.ramp_picker_button_cancel);


        //= Set initial value =//
        Intent intent = getIntent();
        this.maxRamp = intent.getIntExtra("ActivityPickerRamp time", 120);

        // A time of 120 gives a limit of 30; a time of 20 keeps 20.
        if (this.maxRamp > 30) {
            this.maxRamp = 30;
        }


        //= Set listener =//
        rampPicker.setMinValue(0);
        // The range has to be in place before setRampValue runs at the end of onCreate, or the
        // initial setValue would be clamped to the picker's old range.
        rampPicker.setMaxValue(this.maxRamp);

        rampPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Reads the picker again rather than using newVal; the two give the same value.
                setRampValue(rampPicker.getValue());
            }
        });

        if (!getText(R.string.language_id).equals("ja")) {
            // Builds a hint from the range 0 to maxRamp, using the same language-dependent word
            // order as the other pickers.
            noteText.setText("" + getText(R.string.label_min) + "0" + " " + getText(R.string.label_max) + maxRamp);

        } else {
            noteText.setTypeface(Typeface.DEFAULT);
            noteText.setText("" + "0" + getText(R.string.label_min) + maxRamp + getText(R.string.label_max));
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOk = new Intent();
                // The picker cannot hold a value outside 0 to maxRamp, so the result is already in
                // range.
                intentOk.putExtra("ActivityPickerRamp ramp", rampPicker.getValue());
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

        // Runs last, so the range and the labels are ready; a missing ramp extra starts at 0.
        setRampValue(intent.getIntExtra("ActivityPickerRamp ramp", 0));

    }


    //= Field =//
    private TextView rampText;
    private NumberPicker rampPicker;
    private TextView noteText;
    private Button okButton;
    private Button cancelButton;
}
