/*
 * Build kind, chosen by VersionChecker from the exact package name.
 */
package com.briberix.apps.s3.common;

public enum PaidType {
	FREE, PAID, DEBUG
}
