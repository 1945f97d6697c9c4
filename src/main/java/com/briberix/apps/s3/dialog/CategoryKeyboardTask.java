/*
 * A delayed runnable that asks the input method to show the soft keyboard for CategoryEditDialog's
 * name field, which setupView must already have assigned.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class CategoryKeyboardTask implements Runnable {

    final CategoryEditDialog owner;

    CategoryKeyboardTask(CategoryEditDialog aOwner) {
        owner = aOwner;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.nameEdit, 0);
    }
}
