/*
 * Holds shared constants, here the right-to-left mark character.
 */
package com.elnovik.utilities;

public final class Constants {

    // right-to-left mark
    public static final String RLM_STRING = "\u200f";
}
