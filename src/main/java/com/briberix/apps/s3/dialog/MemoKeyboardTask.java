/*
 * A delayed runnable that shows the soft keyboard for MemoEditDialog's memo field, once setupView
 * has assigned it.
 */
package com.briberix.apps.s3.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class MemoKeyboardTask implements Runnable {

    final MemoEditDialog owner;

    MemoKeyboardTask(MemoEditDialog aOwner) {
        owner = aOwner;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(owner.memoEdit, 0);
    }
}
