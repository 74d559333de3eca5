package com.ixvenor.grandehb.model;

/**
 * A district of a city. The city chooser only declares a field of it.
 */
public class XcfcDistrict {
}
