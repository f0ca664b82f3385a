/*
 * Key under which the walk-through page index is stored in fragment arguments.
 */
package com.velrera.startup;

public interface StartupConstant {

	String BUNDLE_WALK_THROUGH_INDEX = "walk_through_index";

}
