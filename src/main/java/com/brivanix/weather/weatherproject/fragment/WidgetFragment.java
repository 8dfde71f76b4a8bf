/*
 * Shows the six home-screen widget skins in a two-column grid and opens a bottom sheet for the one
 * tapped. mSkins and mDescs are parallel arrays, so grid position i pairs the i-th drawable with
 * the i-th name. That same position is passed to MyBottomSheetDialogFragment as its "index"
 * argument. Long presses do nothing.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.adapter.WidgetAdapter;

/**
 * 我们将这个称之为 桌面小部件 or 插件
 */

public class WidgetFragment extends Fragment {
    private WidgetAdapter mWidgetAdapter;
    private RecyclerView mRv;
    /**
     * Must stay the same length and order as mDescs, since the adapter receives both and a click
     * reports one shared position.
     */
    private int[] mSkins = new int[]{R.drawable.widget0, R.drawable.widget1, R.drawable.widget2, R.drawable.widget3, R.drawable.widget4, R.drawable.widget5};
    private String[] mDescs = new String[]{"Standard","Demon","Wapiti","Hexapod","Cat","Superman"};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the layout's root are not resolved
        // against container.
        View view = inflater.inflate(R.layout.widget_shop, null);
        mRv = (RecyclerView) view.findViewById(R.id.id_recyclerview);
        mWidgetAdapter = new WidgetAdapter(getActivity(), mSkins,mDescs);
        // Two spans, so the six skins form three rows.
        mRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRv.setAdapter(mWidgetAdapter);
        mWidgetAdapter.setOnItemClickListener(new WidgetAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int pos)
            {
                Bundle args = new Bundle();
                // The tapped grid position is the skin index the bottom sheet reads under the key
                // "index".
                args.putInt("index", pos);
                MyBottomSheetDialogFragment fragment = new MyBottomSheetDialogFragment();
                fragment.setArguments(args);
                // A fragment not yet added has a null tag, so the sheet is shown without one.
                fragment.show(getActivity().getSupportFragmentManager(), fragment.getTag());
            }

            @Override
            public void onItemLongClick(View view, int pos)
            {
            }
        });
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
