/*
 * Checkbox preference whose title and summary text are recolored from app color resources each
 * time its row is bound.
 */
package com.norsato.epg.customview;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.norsato.epg.R;

/**
 * CheckBoxPreference that restyles its bound row with the custom title and summary colors.
 */
public class MyCheckBoxPreference extends CheckBoxPreference {
    public MyCheckBoxPreference(Context context) {
        super(context);
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The base bind runs first so the row's views hold their content before the colors are
        // applied.
        super.onBindView(view);

        // Looks up the standard android title and summary ids in the bound row; both lookups
        // assume the row layout contains them.
        TextView title = (TextView) view.findViewById(android.R.id.title);
        title.setTextColor(view.getResources().getColor(R.color.preference_title));

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTextColor(view.getResources().getColor(R.color.preference_summary));
    }
}
