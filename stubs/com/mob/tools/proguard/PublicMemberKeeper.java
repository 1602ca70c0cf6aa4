/*
 * Stand-in for MobTools' PublicMemberKeeper (not served by any registry here): an empty marker
 * interface whose implementers keep their public members under code shrinking.
 */
package com.mob.tools.proguard;

public interface PublicMemberKeeper {
}
