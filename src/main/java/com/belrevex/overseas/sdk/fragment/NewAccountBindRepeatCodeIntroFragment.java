/*
 * Inflates the intro layout and wires its back button to removeFragment, which hands the pop to
 * the holding BaseActivity. It keeps no state and sends no request.
 */
package com.belrevex.overseas.sdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrevex.overseas.sdk.login.R;

/**
 * Explains what a recovery id and code are. Back returns to the recovery-code screen.
 */
public class NewAccountBindRepeatCodeIntroFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hl_fragment_new_accountswitch_repeatcode_intro, container, false);
        view.findViewById(R.id.hl_fragment_repeatcode_intro_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFragment();
            }
        });
        return view;
    }
}
