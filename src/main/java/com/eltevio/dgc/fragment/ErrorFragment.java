/*
 * Fragment that shows a fixed load-failure message. onCreateView inflates fragment_zero into a
 * fresh LinearLayout on every call and writes the text into its tv view; the other lifecycle
 * methods only call through.
 */
package com.eltevio.dgc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevio.dgc.activity.basic.BaseFragment;

import selnotia.koudaits.R;

public class ErrorFragment extends BaseFragment {
    private LinearLayout rootView;
    private TextView errorText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment framework attaches the returned view, not
        // inflate.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_zero, container, false);
        errorText=(TextView)rootView.findViewById(R.id.tv);

        errorText.setText("加载出现问题！");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
