/*
 * Picks one value in one of three modes: rest, beats per minute with one decimal place, or
 * counting seconds. The value goes back and forth as a single signed int, where 0 means rest, a
 * positive value is the whole BPM and a negative value is the counting seconds. The fields mode,
 * bpm, bpmDecimal and countingSeconds hold the state. The radio group and both pickers write to
 * those fields and then call updateDisplay, which clamps the values, rebuilds the picker ranges
 * and refreshes the texts.
 */
package jp.elvirex.android.sports.maelzsports;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ActivityPickerBpm extends Activity {

    /**
     * Holds the id of the checked radio button and is compared against the three radio ids;
     * counting is the fallback branch everywhere.
     */
    private int mode;
    private int bpm;
    /**
     * Tenths of a beat, from 0.0 to 0.9 in steps of 0.1, taken as decimalPicker value times 0.1.
     */
    private double bpmDecimal;
    private int countingSeconds;


    /**
     * Rebuilds the whole screen from the fields, so it can be called after any change. In rest
     * mode both pickers shrink to the single value 0 and turn fully transparent, but the decimal
     * picker stays VISIBLE; counting mode sets it to GONE instead.
     */
    private void updateDisplay() {
        if (mode == R.id.bpm_picker_radiobutton_rest) {
            setTitle(getText(R.string.label_rest));
            bpmText.setText(getText(R.string.label_rest));

            mainPicker.setEnabled(false);
            mainPicker.setMinValue(0);
            mainPicker.setMaxValue(0);
            mainPicker.setAlpha(0);

            decimalPicker.setEnabled(false);
            decimalPicker.setMinValue(0);
            decimalPicker.setMaxValue(0);
            decimalPicker.setVisibility(View.VISIBLE);
            decimalPicker.setAlpha(0);

            noteText.setText("");

        } else if (mode == R.id.bpm_picker_radiobutton_bpm) {
            setTitle(getText(R.string.label_bpm_2));
            // The clamp works on the combined value: 9 + 0.5 = 9.5 resets to 10.0, and 208 + 0.3 =
            // 208.3 resets to 208.0, so the displayed value never goes past 10.0 to 208.0.
            double tmpValue = bpm + bpmDecimal;

            if (tmpValue < 10.0 ) {
                bpm = 10;
                bpmDecimal = 0.0;
                // The value is set before the range is widened, so the picker may clamp it to its
                // old bounds; the setValue below sets it again after the range is fixed.
                mainPicker.setValue(bpm);

            } else if (tmpValue > 208.0) {
                bpm = 208;
                bpmDecimal = 0.0;
            }
            // The pattern always shows one decimal place: 120 + 0.5 gives "120.5" and 10 + 0.0
            // gives "10.0".
            DecimalFormat formatter = new DecimalFormat("##0.0");
            bpmText.setText(formatter.format(bpm + bpmDecimal));

            mainPicker.setEnabled(true);
            mainPicker.setMinValue(10);
            mainPicker.setMaxValue(208);
            // The range is widened before this value is set, so the picker keeps it as given.
            mainPicker.setValue(bpm);
            mainPicker.setAlpha(1);

            decimalPicker.setEnabled(true);
            decimalPicker.setMinValue(0);
            decimalPicker.setMaxValue(9);
            // The cast truncates, so 0.5 maps to slot 5, and a fraction between two tenths falls
            // to the lower one.
            decimalPicker.setValue((int)(bpmDecimal * 10.0));
            decimalPicker.setVisibility(View.VISIBLE);
            decimalPicker.setAlpha(1);

            // The language string picks the word order of the note: Japanese puts each number
            // before its label and switches to the default typeface.
            if (!getText(R.string.language_id).equals("ja")) {
                noteText.setText(getText(R.string.label_min) + "10" + " " + getText(R.string.label_max) + "208");

            } else {
                noteText.setTypeface(Typeface.DEFAULT);
                noteText.setText("" + 10 + getText(R.string.label_min) + 208 + getText(R.string.label_max));
            }


        } else {
            setTitle(getText(R.string.label_counting_seconds_2));

            // Counting seconds are kept within 2 to 60, so 1 becomes 2 and 75 becomes 60.
            if (countingSeconds < 2) {
                countingSeconds = 2;
                mainPicker.setValue(countingSeconds);

            } else if (countingSeconds > 60) {
                 countingSeconds = 60;
            }
            bpmText.setText("" + countingSeconds);

            mainPicker.setEnabled(true);
            mainPicker.setMinValue(2);
            mainPicker.setMaxValue(60);
            mainPicker.setValue(countingSeconds);
            mainPicker.setAlpha(1);

            decimalPicker.setEnabled(false);
            decimalPicker.setMinValue(0);
            decimalPicker.setMaxValue(0);
            decimalPicker.setValue(0);
            decimalPicker.setVisibility(View.GONE);
            decimalPicker.setAlpha(1);

            if (!getText(R.string.language_id).equals("ja")) {
                noteText.setText(getText(R.string.label_min) + "2" + " " + getText(R.string.label_max) + "60");

            } else {
                noteText.setTypeface(Typeface.DEFAULT);
                noteText.setText("" + 2 + getText(R.string.label_min) + 60 + getText(R.string.label_max));
            }
        }
    }


    //= Android Activity Life Cycle =//
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_picker_bpm);


        //= Link view with object =//
        modeGroup = (RadioGroup) findViewById(R.id.bpm_picker_radiogroup);

        bpmText = (TextView) findViewById(R.id.bpm_picker_bpm);

        mainPicker = (NumberPicker) findViewById(R.id.bpm_picker_picker);

        decimalPicker = (NumberPicker) findViewById(R.id.bpm_decimal_picker_picker);

        noteText = (TextView) findViewById(R.id.bpm_picker_note);

        okButton = (Button) findViewById(R.id.bpm_picker_button_ok);

        cancelButton = (Button) findViewById(R.id.bpm_picker_button_cancel);


        //= Set listener =//
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This also fires when onCreate calls modeGroup.check, before onCreate's own call
                // to updateDisplay.
                mode = checkedId;

                updateDisplay();
            }
        });

        mainPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (mode == R.id.bpm_picker_radiobutton_rest) {

                } else if (mode == R.id.bpm_picker_radiobutton_bpm) {
                    // NumberPicker.setValue does not call this listener, so the setValue calls in
                    // updateDisplay cannot start a loop.
                    bpm = newVal;

                } else {
                    countingSeconds = newVal;
                }

                updateDisplay();
            }
        });

        decimalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                if (mode == R.id.bpm_picker_radiobutton_rest) {

                } else if (mode == R.id.bpm_picker_radiobutton_bpm) {
                    // Slot 5 becomes 0.5; in counting mode the decimal picker is GONE and any
                    // change is ignored.
                    bpmDecimal = newVal * 0.1;
                }

                updateDisplay();
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOk = new Intent();

                // The result uses the same encoding as the input: rest gives 0, BPM gives bpm, and
                // counting gives minus the seconds, so 15 seconds returns -15. The decimal extra
                // is always written and stays 0.0 outside BPM mode.
                int bpmValue = 0;
                double bpmDecimalValue = 0.0;
                if (mode == R.id.bpm_picker_radiobutton_rest) {
                    bpmValue = 0;
                    intentOk.putExtra("ActivityPickerBpm bpm", bpmValue);

                } else if (mode == R.id.bpm_picker_radiobutton_bpm) {
                    bpmValue = bpm;
                    intentOk.putExtra("ActivityPickerBpm bpm", bpmValue);
                    bpmDecimalValue = bpmDecimal;

                } else {
                    bpmValue = countingSeconds * (-1);
                    intentOk.putExtra("ActivityPickerBpm bpm", bpmValue);
                }

                intentOk.putExtra("ActivityPickerBpm bpm decimal", bpmDecimalValue);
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


        //= Set initial mode =//
        bpm = 120;
        bpmDecimal = 0.0;
        countingSeconds = 10;


        //= Load value from intent =//
        // 0 means rest, a negative value means counting seconds
        Intent intent = getIntent();
        // A missing extra gives 120, which opens in BPM mode at 120.0.
        int bpmData = intent.getIntExtra("ActivityPickerBpm bpm", 120);

        if (bpmData == 0) {
            mode = R.id.bpm_picker_radiobutton_rest;

        } else if (bpmData > 0){
            mode = R.id.bpm_picker_radiobutton_bpm;
            bpm = bpmData;
            bpmDecimal = intent.getDoubleExtra("ActivityPickerBpm bpm decimal", 0.0);

        } else {
            mode = R.id.bpm_picker_radiobutton_counting;
            // Turns the encoded value back into seconds, so -30 becomes 30.
            countingSeconds = bpmData * (-1);
        }

        // Checking the button fires the radio listener when the id changes, which already runs
        // updateDisplay once.
        modeGroup.check(mode);

        updateDisplay();

    }

    //= Field =//
    private RadioGroup modeGroup;
    private TextView bpmText;
    private NumberPicker mainPicker;
    private NumberPicker decimalPicker;
    private TextView noteText;
    private Button okButton;
    private Button cancelButton;
}
