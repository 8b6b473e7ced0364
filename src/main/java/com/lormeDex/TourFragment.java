/*
 * Runs a swipeable five-page introduction tour, then sends the user to registration. onCreateView
 * inflates the tour layout, sets the tour background on the host activity's fragmentContainer, and
 * wires the start and skip labels to onClick. A touch listener on the ViewFlipper turns horizontal
 * swipes into page changes and redraws the five dot indicators after every event except a down. On
 * the last page the dots give way to the start label. Either label asks the AdminPreview host to
 * open RegisterFragment.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTAppData;
import com.talnonor.R;

import devTools.appHelpers;

public class TourFragment extends extendAdminFragment implements View.OnClickListener{
    static int SINGLE_APP_RESULT = 3;
    PTAppData appData;
    BizGridAdapter adapter;
    private ViewFlipper viewFlipper;
    /**
     * X coordinate saved on each ACTION_DOWN; ACTION_UP compares against it to choose the swipe
     * direction.
     */
    private float lastX;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited view field is set before the base onCreateView runs, and this same field
        // is returned and later searched by the touch listener for the dots.
        view = inflater.inflate(R.layout.admin_preview_tour_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // Looked up through the host activity rather than this fragment's view, so the background
        // lands on the activity's container.
        RelativeLayout back=(RelativeLayout)getActivity().findViewById(R.id.fragmentContainer);
        appHelpers.setBackgroundDrawableToObject(back, ContextCompat.getDrawable(getActivity(),R.drawable.admin_back_tour));
        TextView startRegiste=(TextView)this.view.findViewById(R.id.startRegiste);
        startRegiste.setOnClickListener(this);
        TextView skipText=(TextView)this.view.findViewById(R.id.skipText);
        skipText.setOnClickListener(this);
        viewFlipper=(ViewFlipper)this.view.findViewById(R.id.tourFlipper);
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {
                int displaidFlipper=0;
                switch (touchevent.getAction())
                {
                    // when user first touches the screen we remember the x coordinate
                    case MotionEvent.ACTION_DOWN:
                    {
                        lastX = touchevent.getX();
                        // Returning true consumes the down event, so the flipper keeps getting the
                        // rest of the gesture, including the ACTION_UP below.
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    {
                        float currentX = touchevent.getX();
                        // The finger moved right, so step back a page; on page 0 the break leaves
                        // the switch without a change.
                        if (lastX < currentX)
                        {
                            if (viewFlipper.getDisplayedChild() == 0)
                                break;
                            viewFlipper.setInAnimation(getContext(),R.anim.slide_in_left);
                            viewFlipper.setOutAnimation(getContext(),R.anim.slide_out_right);
                            viewFlipper.showPrevious();
                        }

                        // The finger moved left, so step forward; index 4 counts as the last page.
                        // Equal X values match neither branch. Example: on page 2, a swipe from x
                        // 300 to x 100 shows page 3, and dot3 is filled below.
                        if (lastX > currentX)
                        {
                            if (viewFlipper.getDisplayedChild() == 4)
                                break;

                            viewFlipper.setInAnimation(getContext(),R.anim.slide_in_right);
                            viewFlipper.setOutAnimation(getContext(),R.anim.slide_out_left);
                            viewFlipper.showNext();
                        }
                        break;
                    }
                }
                // Every dot is reset to empty, the dot row shown and the start label hidden before
                // the current page's dot is filled.
                displaidFlipper=viewFlipper.getDisplayedChild();
                ((ImageView)TourFragment.this.view.findViewById(R.id.dot0)).setImageResource(R.drawable.admin_dot_empty);
                ((ImageView)TourFragment.this.view.findViewById(R.id.dot1)).setImageResource(R.drawable.admin_dot_empty);
                ((ImageView)TourFragment.this.view.findViewById(R.id.dot2)).setImageResource(R.drawable.admin_dot_empty);
                ((ImageView)TourFragment.this.view.findViewById(R.id.dot3)).setImageResource(R.drawable.admin_dot_empty);
                ((ImageView)TourFragment.this.view.findViewById(R.id.dot4)).setImageResource(R.drawable.admin_dot_empty);
                TourFragment.this.view.findViewById(R.id.innerDots).setVisibility(View.VISIBLE);
                TourFragment.this.view.findViewById(R.id.startRegiste).setVisibility(View.GONE);
                switch (displaidFlipper)
                {
                    case 0:
                        ((ImageView)TourFragment.this.view.findViewById(R.id.dot0)).setImageResource(R.drawable.admin_dot_full);

                        break;
                    case 1:
                        ((ImageView)TourFragment.this.view.findViewById(R.id.dot1)).setImageResource(R.drawable.admin_dot_full);

                        break;
                    case 2:
                        ((ImageView)TourFragment.this.view.findViewById(R.id.dot2)).setImageResource(R.drawable.admin_dot_full);

                        break;
                    case 3:
                        ((ImageView)TourFragment.this.view.findViewById(R.id.dot3)).setImageResource(R.drawable.admin_dot_full);

                        break;
                    // On the last page the dot row is hidden and the start label shown, reversing
                    // the defaults set just above.
                    case 4:
                        ((ImageView)TourFragment.this.view.findViewById(R.id.dot4)).setImageResource(R.drawable.admin_dot_full);
                        TourFragment.this.view.findViewById(R.id.innerDots).setVisibility(View.GONE);
                        TourFragment.this.view.findViewById(R.id.startRegiste).setVisibility(View.VISIBLE);
                        break;
                }

                return false;
            }
        });
        return this.view;
    }
    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Start and skip lead to the same RegisterFragment; other ids get only the base handling
        // from super.onClick.
        if(v.getId()==R.id.startRegiste || v.getId()==R.id.skipText){
            ((AdminPreview)getActivity()).openFragment("RegisterFragment", true);
        }
    }

}
