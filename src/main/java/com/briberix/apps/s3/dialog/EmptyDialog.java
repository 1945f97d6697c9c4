/*
 * Declares a package-private class with no fields or methods.
 */
package com.briberix.apps.s3.dialog;

class EmptyDialog {
}
