package com.qualaro.robin.kotlin.h.c.b.address

/**
 * Address page settings held in AppSettings.addressPageConfig; no field is read yet.
 */
class AddressPageConfig2
