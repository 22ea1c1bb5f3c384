/*
 * Stand-in for the native 3D renderer library "map3d" (libmap3d.so), which the app loads in
 * fendelor.map.MapLayer3D.init3D() with System.loadLibrary("map3d") and which this project does not include.
 * It has the JNI functions of the native methods that fendelor.map.GLMap declares and draws nothing:
 * it only keeps the map position the Java side sets and gives it back. Built with the machine's own gcc by
 * stubs/map3d/build.sh into target/native/; the Maven build runs it (process-test-resources) and starts the
 * tests with -Djava.library.path=target/native.
 */
#include <jni.h>

static jint mX, mY;
static jfloat mLat, mLon;

#define GLMAP(name) JNICALL Java_fendelor_map_GLMap_##name

JNIEXPORT void GLMAP(nativeOnCreate)(JNIEnv *env, jobject self) {}
JNIEXPORT void GLMAP(nativeOnPause)(JNIEnv *env, jobject self) {}
JNIEXPORT void GLMAP(nativeOnResume)(JNIEnv *env, jobject self) {}
JNIEXPORT void GLMAP(nativeOnDestroy)(JNIEnv *env, jobject self) {}
JNIEXPORT void GLMAP(nativeSetJNIEnv)(JNIEnv *env, jobject self) {}
JNIEXPORT void GLMAP(nativeSetMode)(JNIEnv *env, jobject self, jint x, jint y) {}
JNIEXPORT void GLMAP(nativeResize)(JNIEnv *env, jobject self, jint width, jint height) {}
JNIEXPORT void GLMAP(nativeSetMultiTouch)(JNIEnv *env, jobject self, jint x1, jint y1, jint x2, jint y2, jint text_state) {}
JNIEXPORT void GLMAP(nativeSetTouch)(JNIEnv *env, jobject self, jint event_type, jint mouse_x, jint mouse_y,
		jint mouse_buttons, jfloat touch_w, jfloat touch_h, jint multitouch_event) {}
JNIEXPORT void GLMAP(nativeInitGL)(JNIEnv *env, jobject self, jint width, jint height, jint screen_factor,
		jobjectArray function_table) {}
JNIEXPORT void GLMAP(nativeInit3D)(JNIEnv *env, jobject self) {}
JNIEXPORT void GLMAP(nativeInitMap)(JNIEnv *env, jobject self, jstring map_name, jint map_w, jint map_h,
		jint tiled_w, jint tiled_h, jdouble pixel_meter_factor, jdouble tl_lat, jdouble tl_lon, jdouble br_lat,
		jdouble br_lon) {}
JNIEXPORT void GLMAP(nativeInitAtlas)(JNIEnv *env, jobject self, jstring atlas_dir, jint map_w, jint map_h,
		jint tiled_w, jint tiled_h, jdouble pixel_meter_factor, jdouble tl_lat, jdouble tl_lon, jdouble br_lat,
		jdouble br_lon, jint zoom, jint projection_type, jstring cache_file) {}
JNIEXPORT void GLMAP(nativeSendEvent)(JNIEnv *env, jobject self, jobject evt) {}
JNIEXPORT void GLMAP(nativeDrawIteration)(JNIEnv *env, jobject self, jdouble accel_x, jdouble accel_y,
		jdouble accel_z, jint azimuth, jint tex_id, jint tex_x, jint tex_y, jint tex_z) {}
JNIEXPORT void GLMAP(nativeNotifyTile)(JNIEnv *env, jobject self, jstring abs_x, jstring abs_y) {}
JNIEXPORT void GLMAP(nativeNotifyImageTile)(JNIEnv *env, jobject self, jobject buffer) {}
JNIEXPORT void GLMAP(nativeScale)(JNIEnv *env, jobject self, jint x) {}
JNIEXPORT jfloat GLMAP(nativeGetLocationLat)(JNIEnv *env, jobject self) { return mLat; }
JNIEXPORT jfloat GLMAP(nativeGetLocationLon)(JNIEnv *env, jobject self) { return mLon; }
JNIEXPORT void GLMAP(nativeSetLocationLatLon)(JNIEnv *env, jobject self, jfloat lat, jfloat lon) { mLat = lat; mLon = lon; }
JNIEXPORT jint GLMAP(nativeGetXLocation)(JNIEnv *env, jobject self) { return mX; }
JNIEXPORT jint GLMAP(nativeGetYLocation)(JNIEnv *env, jobject self) { return mY; }
JNIEXPORT void GLMAP(nativeSetLocation)(JNIEnv *env, jobject self, jint abs_x, jint abs_y) { mX = abs_x; mY = abs_y; }
JNIEXPORT void GLMAP(nativeCloseTrack)(JNIEnv *env, jobject self) {}
JNIEXPORT jint GLMAP(nativeGetCameraHeight)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT void GLMAP(nativeSetTrack)(JNIEnv *env, jobject self, jfloatArray lat, jfloatArray lon, jobjectArray ident) {}
JNIEXPORT void GLMAP(nativeSetAcceleration)(JNIEnv *env, jobject self, jdouble accel_x, jdouble accel_y,
		jdouble accel_z, jint azimuth) {}
