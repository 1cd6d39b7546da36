package com.jaldevan.balthazar.android.core.nomadplus

/**
 * Sticky event posted when the library (Nomad+) menu entry may have appeared or disappeared.
 */
class NomadPlusMenuAvailabilityChanged
