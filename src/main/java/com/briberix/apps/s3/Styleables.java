package com.briberix.apps.s3;

public final class Styleables {
	public static final int[] BulletView = com.briberix.apps.sc.R.styleable.BulletView;
}
