/*
 * Screen with two buttons that both go through the static ActivityMain.instance: one starts the
 * premium purchase and the other restores an earlier purchase.
 */
package com.lorratra.remotemacrokeys;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentPremium extends Fragment {

    public View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.fragment_premium, container, false);

        // The handlers reach the activity through ActivityMain.instance, not through
        // getActivity().
        view.findViewById(R.id.bt_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.instance.goPremium();
            }
        });

        view.findViewById(R.id.bt_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.instance.restorePurchase();
            }
        });

        return view;
    }
}
