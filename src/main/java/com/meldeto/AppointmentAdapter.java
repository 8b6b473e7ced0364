package com.meldeto;

/**
 * Adapter type for a business's appointment list. The tree only declares a field of this type
 * (ActionPopUp.adapter, left null) and never builds or binds one, so it has no members yet.
 */
public class AppointmentAdapter {
}
