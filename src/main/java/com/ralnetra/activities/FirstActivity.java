/*
 * Gates entry to the app behind an optional four-digit PIN, then opens the congratulation types
 * list. onCreate first applies any pending PIN reset from preferences. It then uses two stored
 * flags to choose a path: ask whether to use a PIN, ask for the PIN, or open the list at once. The
 * dialogs are built lazily by id in onCreateDialog. They hand over to each other through
 * showDialog and dismissDialog, and write the user's choices back to preferences. onCreate also
 * sends a broadcast to StartingAlarmManagerBroadcast and gives it a handler, through which it
 * shows and hides a progress spinner.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.broadcasts.StartingAlarmManagerBroadcast;
import com.ralnetra.utils.PreferenceUtil;
import com.ralnetra.values.PreferenceKey;

public class FirstActivity extends Activity {
    protected static final String TAG = FirstActivity.class.getSimpleName();
    /**
     * Dialog ids passed to showDialog and mapped to builders in onCreateDialog. The activity keeps
     * the dialog it creates for an id and shows that same instance on later calls.
     */
    private static final int IDD_PROTECTION = 0;
    private static final int IDD_ENTER_PIN = 1;
    private static final int IDD_SETUP_PROGRESS = 2;

    /**
     * Assigned in onCreate only after removePin, so it reflects any reset. The OK handler of the
     * PIN dialog reads the saved PIN from it.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Created during construction, so it is bound to the thread running the activity and can show
     * or dismiss dialogs directly. Messages with any arg1 other than 1 or 2 are ignored.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1: 1 = alarm setup started, 2 = alarm setup finished
            switch (msg.arg1) {
                case 1:
                    showDialog(IDD_SETUP_PROGRESS);
                    break;
                case 2:
                    dismissDialog(IDD_SETUP_PROGRESS);
                    break;
            }
        }
    };

    /**
     * Ask the pin
     * @return dialog proxy
     */
    private AlertDialog askPinDialog(){
        final LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layoutDoAsk = inflater.inflate(R.layout.dlg_first_activity_ask_pin,(ViewGroup)findViewById(R.id.rlDlgFirstActivityAskPin_root));

        // The checkbox state is stored by both buttons as DO_NOT_SHOW_DIALOG_AGAIN, which onCreate
        // reads on the next launch to decide whether this dialog appears again.
        final CheckBox doNotAskAgain = (CheckBox)layoutDoAsk.findViewById(R.id.chbDlgFirstActivityAskPin_doNotAskAgain);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layoutDoAsk);
        builder.setMessage(R.string.ttlDlgFirstActivityAskPin_title)
                .setCancelable(false);

        // Yes moves on to the PIN entry dialog. If no PIN is stored yet, that dialog saves the
        // first PIN entered and forces DO_NOT_SHOW_DIALOG_AGAIN to true, whatever the checkbox
        // says.
        Button btnAskYes = (Button)layoutDoAsk.findViewById(R.id.btnDlgFirstActivityAskPin_yes);
        btnAskYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceUtil.putBoolean(getBaseContext(), PreferenceKey.DO_ASK_PIN, true);
                PreferenceUtil.putBoolean(getBaseContext(), PreferenceKey.DO_NOT_SHOW_DIALOG_AGAIN, doNotAskAgain.isChecked());
                dismissDialog(IDD_PROTECTION);
                showDialog(IDD_ENTER_PIN);
            }
        });

        // No turns protection off. With the box checked, later launches go straight to the list;
        // unchecked, this question is asked again next time.
        Button btnAskNo = (Button)layoutDoAsk.findViewById(R.id.btnDlgFirstActivityAskPin_no);
        btnAskNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PreferenceUtil.putBoolean(getBaseContext(), PreferenceKey.DO_ASK_PIN, false);
                PreferenceUtil.putBoolean(getBaseContext(), PreferenceKey.DO_NOT_SHOW_DIALOG_AGAIN, doNotAskAgain.isChecked());
                openList();
                dismissDialog(IDD_PROTECTION);
            }
        });

        return builder.create();
    }

    /**
     * Enter the pin
     * @return dialog proxy
     */
    private AlertDialog enterPinDialog(){
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dlg_first_activity_enter_pin,(ViewGroup)findViewById(R.id.rlDlgFirstActivityEnterPin_root));

        final EditText etPin = (EditText)layout.findViewById(R.id.etDlgFirstActivityEnterPin_pin);
        final TextView tvMessage = (TextView)layout.findViewById(R.id.tvDlgFirstActivityEnterPin_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);

        Button btnEnterOk = (Button)layout.findViewById(R.id.btnDlgFirstActivityEnterPin_ok);
        btnEnterOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A PIN must have exactly four characters before it is compared or stored.
                String enteredPin = etPin.getText().toString();
                String savedPin = mSharedPreferences.getString(PreferenceKey.PIN_CODE, null);

                if (enteredPin.length() == 4) {
                    // Treats a missing PIN, or the marker string that removePin stores after a
                    // reset, as "no PIN set". In that case the entry becomes the new PIN without
                    // confirmation and later launches go straight to PIN entry.
                    if ((savedPin == null) || savedPin.equals(getString(R.string.cbPreferencesActivity_removePinKey))) {
                        PreferenceUtil.putString(FirstActivity.this, PreferenceKey.PIN_CODE, enteredPin);
                        PreferenceUtil.putBoolean(FirstActivity.this, PreferenceKey.DO_NOT_SHOW_DIALOG_AGAIN, true);
                        dismissDialog(IDD_ENTER_PIN);
                        openList();
                    } else{
                        if (enteredPin.equals(savedPin)) {
                            // Clears any earlier error, since the activity reuses the same dialog
                            // instance across showDialog calls.
                            tvMessage.setText("");
                            dismissDialog(IDD_ENTER_PIN);
                            openList();
                        } else{
                            tvMessage.setText(R.string.errDlgFirstActivityEnterPin_IncorrectPin);
                        }
                    }
                } else {
                    // For example, "123" or "12345" only shows the length error; nothing is stored
                    // and the dialog stays open.
                    tvMessage.setText(R.string.errDlgFirstActivityEnterPin_IncorrectLength);
                }
            }
        });

        Button btnEnterCancel = (Button)layout.findViewById(R.id.btnDlgFirstActivityEnterPin_cancel);
        btnEnterCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel closes this screen without opening the list, so the user cannot get past
                // a set PIN.
                dismissDialog(IDD_ENTER_PIN);
                finish();
            }
        });

        builder.setView(layout);
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_first_activity);
        // Runs before the flags are read, so a reset requested in preferences takes effect on this
        // same launch.
        removePin();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Flag unset (default false) shows the protection question. If the flag is set, DO_ASK_PIN
        // true (the default) shows PIN entry, and false opens the list directly.
        if (!mSharedPreferences.getBoolean(PreferenceKey.DO_NOT_SHOW_DIALOG_AGAIN, false)){
            showDialog(IDD_PROTECTION);
        } else{
            if (mSharedPreferences.getBoolean(PreferenceKey.DO_ASK_PIN, true)){
                showDialog(IDD_ENTER_PIN);
            } else {
                openList();
            }
        }

        // The receiver reports setup start (arg1 1) and finish (arg1 2) through the handler
        // registered here, which shows and hides the spinner.
        Intent newIntent = new Intent(this, StartingAlarmManagerBroadcast.class);
        this.sendBroadcast(newIntent);
        StartingAlarmManagerBroadcast.setHandler(handler);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // An id not listed below leaves this null.
        AlertDialog alert = null;

        switch (id) {
            case IDD_PROTECTION: {
                alert = askPinDialog();
                break;
            }
            case IDD_ENTER_PIN: {
                alert = enterPinDialog();
                break;
            }
            // The spinner cannot be cancelled by the user; only the handler's arg1 2 message
            // dismisses it.
            case IDD_SETUP_PROGRESS: {
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setTitle(R.string.dlgProgressDialog_title);
                dlg.setMessage(getString(R.string.dlgProgressDialog_message));
                dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dlg.setCancelable(false);
                alert = dlg;
            }
        }
        return alert;
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Finishing here keeps the PIN screen out of the back stack behind the list.
     */
    private void openList(){
        Intent intent = new Intent();
        intent.setClass(this, CongratulationTypesActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Resets the pin settings when the remove-pin preference is set.
     */
    private void removePin(){
        // When the remove-pin preference is true, the next launch asks the protection question
        // again with DO_ASK_PIN true. The stored PIN is replaced by the preference key string,
        // which enterPinDialog treats as no PIN. The preference is then cleared, so the reset
        // happens only once.
        if (PreferenceUtil.getBoolean(getBaseContext(), getString(R.string.cbPreferencesActivity_removePinKey), false)) {
            PreferenceUtil.putBoolean(getBaseContext(), PreferenceKey.DO_NOT_SHOW_DIALOG_AGAIN, false);
            PreferenceUtil.putBoolean(getBaseContext(), PreferenceKey.DO_ASK_PIN, true);
            PreferenceUtil.putString(getBaseContext(), PreferenceKey.PIN_CODE, getString(R.string.cbPreferencesActivity_removePinKey));
            PreferenceUtil.putBoolean(getBaseContext(), getString(R.string.cbPreferencesActivity_removePinKey), false);
        }
    }
}
