/*
 * A bottom-sheet dialog that previews one of six widget images, chosen by the "index" argument.
 * Click handlers are set on both the image and the download button according to that index. Index
 * 0 shows a "default choice" toast, index 2's button passes a package name to AndroidUtils, and
 * every other tap shows a "working on it" toast. onCreate sizes the host activity's window to
 * screen height minus the status bar. setupDialog inflates the same layout again as the dialog
 * content and hooks the sheet's behavior so that swiping the sheet hidden dismisses the fragment.
 */
package com.brivanix.weather.weatherproject.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivanix.weather.weatherproject.R;
import com.brivanix.weather.weatherproject.utils.AndroidUtils;

public class MyBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private ImageView mIvImg;
    private Button mDownloadBuntton;
    private FrameLayout mAdView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen height minus the status bar, for example 1920 - 72 = 1848 px. It is applied
        // to the activity's window, not the dialog's. MATCH_PARENT is used when the height works
        // out to 0.
        int height = getScreenHeight(getActivity()) - getStatusBarHeight(getContext());
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (height == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : height);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the views found here are the ones the click
        // handlers below are attached to.
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
        mIvImg = (ImageView) contentView.findViewById(R.id.iv_img);
        mDownloadBuntton = (Button) contentView.findViewById(R.id.bt_download);
        mAdView = (FrameLayout) contentView.findViewById(R.id.fl_adview);
        // Arguments must be set by the caller; a bundle without "index" yields 0 from getInt,
        // which gives the case 0 behavior.
        int widgetIndex = getArguments().getInt("index");
        // Indices 0 to 5 pick widget0 to widget5. Any other value shows widget0 but uses the
        // toastDevelop handlers, unlike case 0.
        switch (widgetIndex) {
            // Only index 0 answers both taps with a "default choice" toast.
            case 0:
                mIvImg.setImageResource(R.drawable.widget0);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), "default choice", Toast.LENGTH_SHORT).show();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), "default choice", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 1:
                mIvImg.setImageResource(R.drawable.widget1);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                break;
            // For index 2 the image still shows toastDevelop, and only the button does something
            // different.
            case 2:
                mIvImg.setImageResource(R.drawable.widget2);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hands the listed package name and the "widget_13" tag to
                        // AndroidUtils.startGooglePlayByHttpUrl.
                        AndroidUtils.startGooglePlayByHttpUrl(getActivity(), "com.brivanix.weather.widget.weatherwidget13", "widget_13");
                    }
                });
                break;
            case 3:
                mIvImg.setImageResource(R.drawable.widget3);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                break;
            case 4:
                mIvImg.setImageResource(R.drawable.widget4);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                break;
            case 5:
                mIvImg.setImageResource(R.drawable.widget5);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                break;
            // Out-of-range indices, negative ones included, end up here.
            default:
                mIvImg.setImageResource(R.drawable.widget0);
                mIvImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                mDownloadBuntton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toastDevelop();
                    }
                });
                break;
        }
        return contentView;
    }

    /**
     * Shared by every index except 0, and by the image tap for index 2.
     */
    private void toastDevelop() {
        Toast.makeText(getContext(), "Sorry,We are working on it. Please look forward to it!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottom_sheet, null);
        dialog.setContentView(contentView);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            BottomSheetBehavior bottomSheetBehavior = ((BottomSheetBehavior) behavior);
            bottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * Dismissing on STATE_HIDDEN removes the fragment when the sheet is swiped away, instead of
     * leaving an empty dialog window behind. Slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    /**
     * Takes heightPixels from the default display's metrics, in pixels; the result is the minuend
     * in onCreate.
     */
    private static int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name. If it is not found, the
     * result is 0 and onCreate subtracts nothing.
     */
    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

}
