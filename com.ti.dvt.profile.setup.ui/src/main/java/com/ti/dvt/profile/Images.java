/*
 * Names the two image files for the checked and unchecked checkbox states.
 */
package com.ti.dvt.profile;

public class Images {
	public static final String IMAGE_ENABLED_CHECKBOX = "check.gif";
	public static final String IMAGE_ENABLED_UNCHECKBOX = "uncheck.gif";
}
