/*
 * Help context identifiers, each built as the shared prefix plus its own suffix.
 */
package com.ti.dvt.profile;

public class HelpContextID {
	static public String HELP_PREFIX = "com.ti.ccstudio.profile.setup.ui";
	static public String SETUP_HELP_CONTEXT = HELP_PREFIX + ".setup_help_context";
	static public String PROPERTIES_HELP_CONTEXT = HELP_PREFIX + ".properties_help_context";
}
