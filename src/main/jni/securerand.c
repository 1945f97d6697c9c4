/* Native half of com.briberix.apps.s3.common.SecureRand. */
#include <jni.h>

#define DAY_IN_MILLIS 86400000LL

/* The licence's private key is not shipped: an empty key. */
JNIEXPORT jbyteArray JNICALL
Java_com_briberix_apps_s3_common_SecureRand_nextBytes(JNIEnv *env, jclass cls, jobject ctx)
{
	return (*env)->NewByteArray(env, 0);
}

/* Whole days from min to max, counting both ends. */
JNIEXPORT jint JNICALL
Java_com_briberix_apps_s3_common_SecureRand_nextInt(JNIEnv *env, jclass cls, jobject ctx, jlong min, jlong max)
{
	return (jint) ((max - min) / DAY_IN_MILLIS + 1);
}
