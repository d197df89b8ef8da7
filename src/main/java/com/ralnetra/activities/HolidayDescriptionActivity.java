/*
 * Shows one holiday passed in through intent extras and lets the user add it to the selected
 * holidays. onCreate reads the id, name, date and description extras into fields and fills the two
 * text views. A missing id (-1) leaves the views empty and makes the add action do nothing. The
 * add action writes the held fields through DBController as a TYPE_SELECTED_HOLIDAYS row and
 * closes the screen.
 */
package com.ralnetra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnetra.R;
import com.ralnetra.controllers.DBController;
import com.ralnetra.database.DatabaseContract;
import com.ralnetra.utils.DateUtil;
import com.ralnetra.values.ExtraKey;

public class HolidayDescriptionActivity extends Activity {
    private static final String TAG = HolidayDescriptionActivity.class.getSimpleName();

    private static final boolean LOGV = false;

    private TextView mTVHolidayName;
    private TextView mTVHolidayDescription;

    private String mHolidayName;
    private String mHolidayDescription;
    private String mHolidayDate;

    /**
     * Holds -1 when the HOLIDAY_ID extra is absent; both display and saving check it.
     */
    private int mHolidayId;

    public void addToSelectedOnClick(View view){
        if (mHolidayId != -1){
            // The holiday is saved as a selected one; the last argument is -1.
            DBController.insertHolidayToDB(this, mHolidayName, mHolidayDescription, mHolidayDate, DatabaseContract.Congratulations.TYPE_SELECTED_HOLIDAYS, -1);
            finish();
        }
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.ac_holiday_description_activity);

        mTVHolidayName = (TextView) findViewById(R.id.tvHolidayDescriptionActivity_holidayName);
        mTVHolidayDescription = (TextView) findViewById(R.id.tvHolidayDescriptionActivity_holidayDescription);

        Intent intent = getIntent();
        mHolidayId = intent.getIntExtra(ExtraKey.HOLIDAY_ID, -1);

        if (mHolidayId != -1){

            mHolidayName = intent.getStringExtra(ExtraKey.HOLIDAY_NAME);
            mHolidayDate = intent.getStringExtra(ExtraKey.HOLIDAY_DATE);
            mHolidayDescription = intent.getStringExtra(ExtraKey.HOLIDAY_DESCRIPTION);

            // The body text is a tab and space, the converted date, a blank line, then the
            // description. Absent parts are skipped: no date and no description gives just "\t
            // \n\n".
            StringBuilder fullInfo = new StringBuilder();

            fullInfo.append("\t ");

            if (mHolidayDate != null){
                fullInfo.append(DateUtil.convertCheckedDDMMIntoMMDD(mHolidayDate));
            }

            fullInfo.append("\n\n");

            if (mHolidayDescription != null){
                fullInfo.append(mHolidayDescription);
            }

            mTVHolidayName.setText(mHolidayName);
            mTVHolidayDescription.setText(fullInfo.toString());
        }
    }

}
