/*
 * A preference row that restyles its own view when bound. After the standard binding it paints the
 * whole row with the R.color.red resource, centres the title inside its parent and recolours the
 * title and summary text from colour resources.
 */
package com.norsato.epg.customview;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsato.epg.R;

public class MySpecialPreference extends Preference {
    public MySpecialPreference(Context context) {
        super(context);
    }

    public MySpecialPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySpecialPreference(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        // The base binding runs first, so the title and summary views are filled before they are
        // restyled here.
        super.onBindView(view);
        view.setBackgroundColor(view.getResources().getColor(R.color.red));

        TextView title = (TextView) view.findViewById(android.R.id.title);
        // The cast assumes the title sits in a RelativeLayout; any other parent layout throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // The anchor -1 equals RelativeLayout.TRUE, which switches the centring rule on;
        // setLayoutParams then applies it.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        title.setLayoutParams(layoutParams);
        title.setTextColor(view.getResources().getColor(R.color.preference_title));

        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        summary.setTextColor(view.getResources().getColor(R.color.preference_summary));
    }
}
