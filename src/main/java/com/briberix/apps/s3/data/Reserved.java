/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briberix.apps.s3.data;

class Reserved {
}
