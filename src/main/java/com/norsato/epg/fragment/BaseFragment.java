/*
 * Gives each fragment one shared progress dialog that showProgressDialog creates and
 * hideProgressDialog dismisses.
 */
package com.norsato.epg.fragment;

import android.app.Fragment;

import com.norsato.epg.customview.MyProgressDialog;

public class BaseFragment extends Fragment {

    MyProgressDialog myProgressDialog;

    /**
     * A new dialog is made only when none is showing, so repeated calls leave a single dialog on
     * screen.
     */
    public void showProgressDialog() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            return;
        }
        myProgressDialog = new MyProgressDialog(getActivity());
        myProgressDialog.show();
    }

    /**
     * Expects showProgressDialog to have run first, since it reads the field without a null check.
     */
    public void hideProgressDialog() {
        if (myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }
}
