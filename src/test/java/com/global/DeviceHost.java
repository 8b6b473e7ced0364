package com.global;

import android.location.Address;
import android.location.Geocoder;
import android.widget.AbsSpinner;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.List;
import java.util.Locale;

/**
 * The host's set-up for every run (tests, the start command, a person's try): where Robolectric's own
 * shadows behave unlike a device, these make it behave as one. They are listed in robolectric.properties.
 */
public class DeviceHost {

    /** A device's TabHost: its tabs are real views (Robolectric's keeps them aside). */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    /**
     * With no methods of its own, every call on a tab spec runs the framework's code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    /** A device's spinner: a new selection is reported after layout, with its view (Robolectric's reports it at once, without one). */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * A device's geocoder, whose lookup service this host lacks (Robolectric's finds nothing): it finds every
     * address, at one place by the harbour of the seed's town.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            // Any name and any bounds give this same single place; only its latitude and longitude
            // are set.
            Address found = new Address(Locale.US);
            found.setLatitude(39.80);
            found.setLongitude(-89.65);
            // The list holds exactly one address and cannot be changed by the caller.
            return List.of(found);
        }
    }
}
