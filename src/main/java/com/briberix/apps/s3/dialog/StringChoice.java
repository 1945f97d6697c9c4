/*
 * One option row, holding its label and whether its index equaled the setting's mode when it was
 * built.
 */
package com.briberix.apps.s3.dialog;

final class StringChoice {
    boolean selected;
    String label;
    final SelectStringDialog dialog;

    StringChoice(SelectStringDialog dialog, String label, boolean selected)
    {
        this.dialog = dialog;
        this.label = label;
        this.selected = selected;
    }
}
