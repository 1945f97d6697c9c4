/*
 * Holds one row of a SelectListDialog: its label and whether it is the current choice.
 */
package com.briberix.apps.s3.dialog;

final class OptionItem {
    final SelectListDialog dialog;

    boolean selected;

    String label;

    OptionItem(SelectListDialog dialog, String label, boolean selected) {
        this.dialog = dialog;
        this.label = label;
        this.selected = selected;
    }
}
