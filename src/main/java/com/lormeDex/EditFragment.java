/*
 * Shows an admin panel whose header mode ("promote", "edit" or "engage") comes from the "mType"
 * argument and changes when one of three icons is tapped. Every other tappable row opens another
 * admin fragment by name through the activity's openFragment. The type field tracks the current
 * mode, and the publish row depends on it: in "engage" mode, or when the plan id is "0", it opens
 * PlansFragment, and otherwise SubmissionFragment. When the view is created it also decides
 * whether the floating button is shown, tints the row icons and fills in the stored display
 * domain.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;

import ui.objects.ScrollViewExt;

public class EditFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    private float lastX;
    private boolean statsLoaded;
    private ViewFlipper viewFlipper;
    private ImageView dot0, dot1, appIcon;
    /**
     * Current header mode: first set from the arguments in onCreate, then replaced by taps on the
     * three mode icons.
     */
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is read in onCreate, so type is already set when onCreateView passes it to
        // setInnerHeader; a missing "mType" leaves it null.
        type = this.getArguments().getString("mType");
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_edit_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The floating button is shown when the plan group is "4" or the ResellerID session value
        // is anything but "0". For example, plan group "2" with ResellerID "0" hides it, and plan
        // group "2" with ResellerID "15" shows it.
        if(((MyApp)getActivity()).appData.getCurrent_plan_group().equals("4") || !appHelpers.getSession("ResellerID",getActivity()).equals("0")) {
            getActivity().findViewById(R.id.fab).setVisibility(View.VISIBLE);
        }else{
            getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
        }
        ((MyApp)getActivity()).setInnerFragmetUI(true, false);
        setInnerHeader(type);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        statsScroll.setScrollViewListener(this);
        // All these views share this fragment as their click handler, and onClick tells them apart
        // by id.
        view.findViewById(R.id.ic_promote).setOnClickListener(this);
        view.findViewById(R.id.ic_edit).setOnClickListener(this);
        view.findViewById(R.id.ic_engage).setOnClickListener(this);
        view.findViewById(R.id.contactInfo).setOnClickListener(this);
        view.findViewById(R.id.editBrand).setOnClickListener(this);
        view.findViewById(R.id.businessAddress).setOnClickListener(this);
        view.findViewById(R.id.workingHours).setOnClickListener(this);
        view.findViewById(R.id.switchLayout).setOnClickListener(this);
        view.findViewById(R.id.switchStyle).setOnClickListener(this);
        view.findViewById(R.id.chat).setOnClickListener(this);
        view.findViewById(R.id.members).setOnClickListener(this);
        view.findViewById(R.id.groups).setOnClickListener(this);
        view.findViewById(R.id.employees).setOnClickListener(this);
        view.findViewById(R.id.publishLabel).setOnClickListener(this);
        view.findViewById(R.id.services).setOnClickListener(this);
        view.findViewById(R.id.classes).setOnClickListener(this);
        view.findViewById(R.id.products).setOnClickListener(this);
        view.findViewById(R.id.prodCategory).setOnClickListener(this);
        view.findViewById(R.id.coupons).setOnClickListener(this);
        view.findViewById(R.id.rewardCards).setOnClickListener(this);
        view.findViewById(R.id.shopOrders).setOnClickListener(this);

        // These icons get the disabled tint; imageCoupon is tinted here and tinted again in the
        // next block, which runs after this one.
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageCoupon), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.inviteContactsImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.inviteFriendsImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.postToFacebookImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imidiatePushImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.scheduledPushImg), ContextCompat.getColor(getActivity(), R.color.admindisabled));

        // These icons get the black tint.
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageServices), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageEmployee), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_classes), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_product), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_prod_category), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.imageCoupon), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_reward), ContextCompat.getColor(getActivity(), R.color.adminBlack));
        appHelpers.changePngColor((ImageView)view.findViewById(R.id.ic_shop_orders), ContextCompat.getColor(getActivity(), R.color.adminBlack));

        // The stored display domain replaces the layout's text only when it is non-empty;
        // otherwise the layout's own text stays.
        if(!appHelpers.getSession("DisplayDomain",getActivity()).isEmpty()){
            ((TextView)view.findViewById(R.id.messDomain)).setText(appHelpers.getSession("DisplayDomain",getActivity()));
        }
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();

    }
    @Override
    public void onClick(View v) {
        // The base class handler runs first for every click. Each id check below is a separate if,
        // and a view has a single id, so at most one branch runs.
        super.onClick(v);
        // A mode switch redraws the header and updates type, which changes where the publish row
        // leads next.
        if(v.getId() == R.id.ic_promote){
            setInnerHeader("promote");
            type = "promote";
        }
        if(v.getId() == R.id.ic_edit){
            setInnerHeader("edit");
            type = "edit";
        }
        if(v.getId() == R.id.ic_engage){
            setInnerHeader("engage");
            type = "engage";
        }

        if(v.getId() == R.id.contactInfo){
            ((MyApp)getActivity()).openFragment("ContactInfoFragment", true);
        }
        if(v.getId() == R.id.editBrand){
            ((MyApp)getActivity()).openFragment("BrandFragment", true);
        }
        if(v.getId() == R.id.businessAddress){
            ((MyApp)getActivity()).openFragment("AddressFragment", true);
        }
        if(v.getId() == R.id.workingHours){
            ((MyApp)getActivity()).openFragment("WorkingHoursFragment", true);
        }
        if(v.getId() == R.id.switchLayout){
            ((MyApp)getActivity()).openFragment("SwitchLayoutFragment", true);
        }
        if(v.getId() == R.id.switchStyle){
            ((MyApp)getActivity()).openFragment("SwitchStyleFragment", true);
        }

        // The chat and members rows both open CustomersFragment and differ only in the "module"
        // argument they pass.
        if(v.getId() == R.id.chat){
            Bundle bundle = new Bundle();
            bundle.putString("module","chat");
            ((MyApp)getActivity()).openFragment("CustomersFragment", true,bundle);
        }
        if(v.getId() == R.id.members){
            Bundle bundle = new Bundle();
            bundle.putString("module","customers");
            ((MyApp)getActivity()).openFragment("CustomersFragment", true,bundle);
        }
        if(v.getId() == R.id.groups){
            ((MyApp)getActivity()).openFragment("GroupsFragment", true);
        }
        if(v.getId() == R.id.employees){
            ((MyApp)getActivity()).openFragment("EmployeesFragment", true);
        }

        if(v.getId() == R.id.services){
            ((MyApp)getActivity()).openFragment("ServiceFragment", true);
        }
        if(v.getId() == R.id.classes){
            ((MyApp)getActivity()).openFragment("ClassesFragment", true);
        }
        // Mode "engage" always leads to PlansFragment. In the other modes, plan id "0" leads to
        // PlansFragment and any other plan id leads to SubmissionFragment; for example, mode
        // "edit" with plan id "7" opens SubmissionFragment.
        if(v.getId() == R.id.publishLabel){
            if(type.equals("engage")){ ((MyApp)getActivity()).openFragment("PlansFragment", true); }
            else{
                if(((MyApp)getActivity()).appData.getCurrent_plan_id().equals("0")){ ((MyApp)getActivity()).openFragment("PlansFragment", true); }
                else{ ((MyApp)getActivity()).openFragment("SubmissionFragment", true); }
            }
        }


        if(v.getId() == R.id.products){
            ((MyApp)getActivity()).openFragment("ProductsFragment", true);
        }
        if(v.getId() == R.id.prodCategory){
            ((MyApp)getActivity()).openFragment("CategoryProductFragment", true);
        }
        if(v.getId() == R.id.coupons){
            ((MyApp)getActivity()).openFragment("CouponsFragment", true);
        }
        if(v.getId() == R.id.rewardCards){
            ((MyApp)getActivity()).openFragment("RewardsFragment", true);
        }
        if(v.getId() == R.id.shopOrders){
            ((MyApp)getActivity()).openFragment("ShopOrdersFragment", true);

        }
    }
    /**
     * The shade is hidden only at vertical position 0 and shown at any other position.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if(y == 0){ hideShade(); }
        else{ displayShade(); }

        // This local view shadows the fragment's view field and is the scroll view's last child.
        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Pixels left to scroll below the visible area: a child bottom of 2000, a scroll view
        // height of 800 and a scrollY of 900 give 300.
        int remainingScroll = view.getBottom()-(scrollView.getHeight() + scrollView.getScrollY());
    }
}
