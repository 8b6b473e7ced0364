/*
 * Opens the "editEmployee" form for one employee, putting the PTEmployee from the "employee_data"
 * argument into the inherited employee field before fillForm builds the form. An employee with id
 * "0" first gets working hours copied from the app data. Scrolling toggles the header shade, and
 * detaching hides the label shown on create.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.biz.dataManagement.PTAppData;
import com.biz.dataManagement.PTEmployee;
import com.global.ScrollViewListener;
import com.talnonor.R;

import org.apache.commons.lang3.SerializationUtils;

import ui.objects.ScrollViewExt;

public class EditEmployeeFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = this.getArguments();
        employee = (PTEmployee) bundle.getSerializable("employee_data");
        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();
        ((MyApp)getActivity()).mAdd.setVisible(false);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        ((MyApp)getActivity()).formeSaved = false;
        // Id "0" is the case that gets default hours; an employee with any other id keeps its own
        // hours.
        if( employee.getEmployeeId().equals("0")){
            // SerializationUtils.clone makes a deep copy through serialization, so the hours given
            // to the employee are not shared with the activity's appData.
            PTAppData bizData = SerializationUtils.clone(((MyApp)getActivity()).appData);
            employee.setWorkHours(bizData.getWorking_howrs());
        }
        fillForm("editEmployee", "editEmployee", true, employee);
        return view;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
    /**
     * Logs each scroll, and shows the header shade unless the form is back at vertical position 0.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if(y == 0){ hideShade(); }
        else{ displayShade(); }
    }
}
