package com.amazon.geo.mapsv2.support;

public final class R {
    public static final class attr {
        public static final int amzn_cameraBearing = 2130772102;
        public static final int amzn_cameraTargetLat = 2130772103;
        public static final int amzn_cameraTargetLng = 2130772104;
        public static final int amzn_cameraTilt = 2130772105;
        public static final int amzn_cameraZoom = 2130772106;
        public static final int amzn_liteMode = 2130772107;
        public static final int amzn_mapType = 2130772101;
        public static final int amzn_uiCompass = 2130772108;
        public static final int amzn_uiMapToolbar = 2130772116;
        public static final int amzn_uiRotateGestures = 2130772109;
        public static final int amzn_uiScrollGestures = 2130772110;
        public static final int amzn_uiTiltGestures = 2130772111;
        public static final int amzn_uiZoomControls = 2130772112;
        public static final int amzn_uiZoomGestures = 2130772113;
        public static final int amzn_useViewLifecycle = 2130772114;
        public static final int amzn_zOrderOnTop = 2130772115;
    }

    public static final class bool {
        public static final int amazon_maps_class_replacer = 2131623943;
    }

    public static final class id {
        public static final int amzn_hybrid = 2131886145;
        public static final int amzn_none = 2131886146;
        public static final int amzn_normal = 2131886147;
        public static final int amzn_satellite = 2131886148;
        public static final int amzn_terrain = 2131886149;
    }

    public static final class integer {
        public static final int amazon_maps_client_lib_version = 2131492874;
        public static final int amazon_maps_services_version = 2131492875;
    }

    public static final class string {
        public static final int amazon_maps_api_build = 2131363172;
        public static final int amazon_maps_service_missing_manual_message = 2131362196;
        public static final int amazon_maps_service_missing_message = 2131362197;
        public static final int amazon_maps_service_missing_title = 2131362198;
        public static final int amazon_maps_service_update_manual_message = 2131362199;
        public static final int amazon_maps_service_update_message = 2131362200;
        public static final int amazon_maps_service_update_title = 2131362201;
        public static final int amazon_maps_unhandled_title = 2131362202;
        public static final int amazon_maps_update = 2131362203;
    }

    public static final class styleable {
        public static final int AmznMapAttrs_amzn_cameraBearing = 1;
        public static final int AmznMapAttrs_amzn_cameraTargetLat = 2;
        public static final int AmznMapAttrs_amzn_cameraTargetLng = 3;
        public static final int AmznMapAttrs_amzn_cameraTilt = 4;
        public static final int AmznMapAttrs_amzn_cameraZoom = 5;
        public static final int AmznMapAttrs_amzn_liteMode = 6;
        public static final int AmznMapAttrs_amzn_mapType = 0;
        public static final int AmznMapAttrs_amzn_uiCompass = 7;
        public static final int AmznMapAttrs_amzn_uiMapToolbar = 15;
        public static final int AmznMapAttrs_amzn_uiRotateGestures = 8;
        public static final int AmznMapAttrs_amzn_uiScrollGestures = 9;
        public static final int AmznMapAttrs_amzn_uiTiltGestures = 10;
        public static final int AmznMapAttrs_amzn_uiZoomControls = 11;
        public static final int AmznMapAttrs_amzn_uiZoomGestures = 12;
        public static final int AmznMapAttrs_amzn_useViewLifecycle = 13;
        public static final int AmznMapAttrs_amzn_zOrderOnTop = 14;
        public static final int[] AmznMapAttrs = {R.attr.amzn_mapType, R.attr.amzn_cameraBearing, R.attr.amzn_cameraTargetLat, R.attr.amzn_cameraTargetLng, R.attr.amzn_cameraTilt, R.attr.amzn_cameraZoom, R.attr.amzn_liteMode, R.attr.amzn_uiCompass, R.attr.amzn_uiRotateGestures, R.attr.amzn_uiScrollGestures, R.attr.amzn_uiTiltGestures, R.attr.amzn_uiZoomControls, R.attr.amzn_uiZoomGestures, R.attr.amzn_useViewLifecycle, R.attr.amzn_zOrderOnTop, R.attr.amzn_uiMapToolbar};
    }
}
