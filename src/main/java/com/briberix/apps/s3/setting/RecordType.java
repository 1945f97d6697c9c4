/*
 * Six record kinds, package-private, so code outside this package cannot name them.
 */
package com.briberix.apps.s3.setting;

enum RecordType {
  VERSION, CATEGORY, GROUP, TASK, ITEM, IGNORE
}
