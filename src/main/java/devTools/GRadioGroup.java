package devTools;

import android.view.View;
import android.widget.RadioButton;

import com.biz.dataManagement.PTComboElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose buttons may sit in different parents (the filter popups' lists): checking
 * one button unchecks all the others, so at most one is checked across the whole group.
 * <p>
 * Each button's tag is a list of [type code, PTComboElement]. selected_type and selected_id hold
 * the choice made the last time the popup was open; a button added with that type and that
 * element's id comes back checked.
 */
public class GRadioGroup {

    public String selected_type = "";
    public String selected_id = "";

    private final List<RadioButton> radios = new ArrayList<>();

    /** Adds a button to the group, checked when its tag matches the earlier selection. */
    public void addRadioButton(RadioButton rb) {
        if (rb == null) {
            return;
        }
        radios.add(rb);
        rb.setChecked(matchesSelection(rb));
        rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check((RadioButton) v);
            }
        });
    }

    /** Checks rb and unchecks every other button of the group. */
    private void check(RadioButton rb) {
        for (RadioButton other : radios) {
            if (other != rb) {
                other.setChecked(false);
            }
        }
        rb.setChecked(true);
    }

    /** Unchecks every button; the next getSelectedRb gives null. */
    public void uncheckAll() {
        for (RadioButton rb : radios) {
            rb.setChecked(false);
        }
    }

    /** The checked button, or null when none is checked. */
    public RadioButton getSelectedRb() {
        for (RadioButton rb : radios) {
            if (rb.isChecked()) {
                return rb;
            }
        }
        return null;
    }

    private boolean matchesSelection(RadioButton rb) {
        if (selected_type == null || selected_type.isEmpty() || !(rb.getTag() instanceof List)) {
            return false;
        }
        List<?> tags = (List<?>) rb.getTag();
        if (tags.size() < 2 || !(tags.get(1) instanceof PTComboElement)) {
            return false;
        }
        return selected_type.equals(String.valueOf(tags.get(0)))
                && ((PTComboElement) tags.get(1)).getId().equals(selected_id);
    }
}
