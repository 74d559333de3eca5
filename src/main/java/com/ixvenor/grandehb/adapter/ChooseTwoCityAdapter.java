package com.ixvenor.grandehb.adapter;

/**
 * The two-level city list's adapter. The city chooser only declares a field of it.
 */
public class ChooseTwoCityAdapter {
}
