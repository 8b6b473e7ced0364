/*
 * Lists the Facebook pages held in FacebookManager.pagesArray so the user can pick one for a new
 * app. fillFbData inflates one row per page into containerView, with the page picture, name and
 * category. The page object is stored on the row's button. Tapping that button writes the page id
 * and reg type "0" into FacebookManager.appObject and opens CreatorFragment, so the host activity
 * must be an AdminPreview. The back arrow pops the fragment back stack.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.SubCategoryData;
import com.global.FacebookManager;
import com.talnonor.R;

import devTools.DownloadImageTask;
import devTools.appHelpers;

import java.util.ArrayList;

public class FacebookFragment extends extendAdminFragment implements View.OnClickListener {

    LinearLayout containerView;

    PTAppData lastSelectedAppData;
    BizGridAdapter adapter;
    ArrayList<SubCategoryData> categoryObjectsArray;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are kept in fields because fillFbData inflates each row with
        // them.
        myInflater = inflater;myViewGroup = container;
        view = inflater.inflate(R.layout.admin_preview_fb_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
        appHelpers.setBackgroundDrawableToObject(back, ContextCompat.getDrawable(getActivity(), R.drawable.admin_back_category));

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);

        containerView = (LinearLayout)view.findViewById(R.id.containerView);

        fillFbData();

        return view;
    }

    private void fillFbData(){

        String registerUser = FacebookFragment.registerUser;

        for (int i=0; i<FacebookManager.pagesArray.size(); i++) {

            final FacebookPageData currentPageObj = FacebookManager.pagesArray.get(i);

            View fbPageLayout = myInflater.inflate(R.layout.admin_preview_fb_element, myViewGroup, false);

            // Requests a 100x100 picture for the page id given in the row.
            String fullURL = String.format("http://graph.facebook.com/%s/picture?width=100&height=100&type=normal&redirect=0",currentPageObj.getPageId());

            ImageView facebookPageImage = (ImageView) fbPageLayout.findViewById(R.id.pageImage);

            boolean isrounded=true;

            new DownloadImageTask(facebookPageImage,isrounded,20).execute(fullURL);

            TextView pageNameText = (TextView) fbPageLayout.findViewById(R.id.pageNameText);
            pageNameText.setText(currentPageObj.getPageName());

            TextView categoryNameText = (TextView) fbPageLayout.findViewById(R.id.categoryNameText);
            categoryNameText.setText(String.format("%s: %s", getResources().getString(R.string.category), currentPageObj.getCategory()));

            TextView gradButton = (TextView) fbPageLayout.findViewById(R.id.gradButton);
            // Each button carries its own page in its tag. The shared listener reads the page from
            // the clicked view, so every button opens the page it was built for.
            gradButton.setTag(currentPageObj);
            gradButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    FacebookPageData currentPageObj = (FacebookPageData)v.getTag();

                    // The chosen page is written into the shared FacebookManager.appObject before
                    // CreatorFragment opens.
                    FacebookManager.appObject.setPageId(currentPageObj.getPageId());
                    FacebookManager.appObject.setRegType("0");

                    ((AdminPreview) getActivity()).openFragment("CreatorFragment",true);
                }
            });

            containerView.addView(fbPageLayout);
        }

        // Any exception while closing the progress bar is ignored, so the rows already added still
        // show.
        try {
            ((AdminPreview) getActivity()).closePB();
        } catch (Exception e) {
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId()==R.id.adminBackArrow){
            // Going back just pops this fragment off the activity's back stack.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
