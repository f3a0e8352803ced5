// Stand-in for maiml BaseItemLayout: com.maiml.library.config.Mode.
// Not the library's code; written from the app's callers only: what a row shows on its right.
package com.maiml.library.config;

public enum Mode {
    /** Nothing on the right. */
    NORMAL,
    /** The row's right text, grey. */
    TEXT,
    /** An arrow (the arrow image, or "›" without one). */
    ARROW,
    /** An on/off switch (the up/turn images when both are set, else a Switch); a click toggles it. */
    BOTTON,
    /** The row's right text as a red badge. */
    RED_TEXT
}
