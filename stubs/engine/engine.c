/*
 * Stand-in for the game's native engine, which is not in this repository: a JNI library that
 * implements every `native` method of the built Java files. It draws and plays nothing: each call
 * is handed, with its name and its arguments, to engine.EngineLog, which prints and keeps it.
 * ApplicationJNI.create and SurfaceJNI.create return non-zero handles; IAPShop.isConsumable
 * answers false.
 */
#include <jni.h>
#include <stdarg.h>
#include <string.h>

/* sig gives each argument's JNI type: J long, I int, S short, Z boolean, F float, D double, L object */
static void rec(JNIEnv *e, const char *name, const char *sig, ...)
{
    va_list ap;
    jobjectArray args = (*e)->NewObjectArray(e, strlen(sig), (*e)->FindClass(e, "java/lang/Object"), NULL);
    va_start(ap, sig);
    for (int i = 0; sig[i]; i++) {
        jobject v = NULL;
        jclass c;
#define BOX(cls, s, val) c = (*e)->FindClass(e, cls); \
        v = (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "valueOf", s), val)
        switch (sig[i]) {
        case 'J': BOX("java/lang/Long", "(J)Ljava/lang/Long;", va_arg(ap, jlong)); break;
        case 'I': BOX("java/lang/Integer", "(I)Ljava/lang/Integer;", va_arg(ap, jint)); break;
        case 'S': BOX("java/lang/Short", "(S)Ljava/lang/Short;", va_arg(ap, int)); break;
        case 'Z': BOX("java/lang/Boolean", "(Z)Ljava/lang/Boolean;", va_arg(ap, int)); break;
        case 'F': BOX("java/lang/Float", "(F)Ljava/lang/Float;", va_arg(ap, double)); break;
        case 'D': BOX("java/lang/Double", "(D)Ljava/lang/Double;", va_arg(ap, double)); break;
        default: v = va_arg(ap, jobject);
        }
        (*e)->SetObjectArrayElement(e, args, i, v);
    }
    va_end(ap);
    jclass log = (*e)->FindClass(e, "engine/EngineLog");
    (*e)->CallStaticVoidMethod(e, log, (*e)->GetStaticMethodID(e, log, "record", "(Ljava/lang/String;[Ljava/lang/Object;)V"),
                               (*e)->NewStringUTF(e, name), args);
}

static jlong handles = 0;

#define F(ret, cls, name) JNIEXPORT ret JNICALL Java_se_cyreno_common_##cls##_##name

F(jlong, ApplicationJNI, create)(JNIEnv *e, jclass c, jobject activity, jobject loader, jobjectArray args)
{ rec(e, "ApplicationJNI.create", "LLL", activity, loader, args); return __sync_add_and_fetch(&handles, 1); }
F(void, ApplicationJNI, destroy)(JNIEnv *e, jclass c, jlong app) { rec(e, "ApplicationJNI.destroy", "J", app); }
F(void, ApplicationJNI, onLocationPermissionResult)(JNIEnv *e, jclass c, jlong app, jboolean granted)
{ rec(e, "ApplicationJNI.onLocationPermissionResult", "JZ", app, granted); }
F(void, ApplicationJNI, showLocationRationalePopup)(JNIEnv *e, jclass c, jlong app)
{ rec(e, "ApplicationJNI.showLocationRationalePopup", "J", app); }

F(jlong, SurfaceJNI, create)(JNIEnv *e, jclass c, jlong red, jint green, jint blue)
{ rec(e, "SurfaceJNI.create", "JII", red, green, blue); return __sync_add_and_fetch(&handles, 1); }
F(void, SurfaceJNI, update)(JNIEnv *e, jclass c, jlong s) { rec(e, "SurfaceJNI.update", "J", s); }
F(void, SurfaceJNI, destroy)(JNIEnv *e, jclass c, jlong s) { rec(e, "SurfaceJNI.destroy", "J", s); }
F(void, SurfaceJNI, resize)(JNIEnv *e, jclass c, jlong s, jfloat w, jfloat h, jfloat scale)
{ rec(e, "SurfaceJNI.resize", "JFFF", s, w, h, scale); }
F(void, SurfaceJNI, resignActive)(JNIEnv *e, jclass c, jlong s) { rec(e, "SurfaceJNI.resignActive", "J", s); }
F(void, SurfaceJNI, resumeActive)(JNIEnv *e, jclass c, jlong s) { rec(e, "SurfaceJNI.resumeActive", "J", s); }
F(void, SurfaceJNI, backPressed)(JNIEnv *e, jclass c, jlong s) { rec(e, "SurfaceJNI.backPressed", "J", s); }
F(void, SurfaceJNI, touchDown)(JNIEnv *e, jclass c, jlong s, jlong i, jfloat x, jfloat y, jdouble t)
{ rec(e, "SurfaceJNI.touchDown", "JJFFD", s, i, x, y, t); }
F(void, SurfaceJNI, touchMoved)(JNIEnv *e, jclass c, jlong s, jlong i, jfloat x, jfloat y, jdouble t)
{ rec(e, "SurfaceJNI.touchMoved", "JJFFD", s, i, x, y, t); }
F(void, SurfaceJNI, touchUp)(JNIEnv *e, jclass c, jlong s, jlong i, jfloat x, jfloat y, jdouble t)
{ rec(e, "SurfaceJNI.touchUp", "JJFFD", s, i, x, y, t); }

F(void, MainActivity, onAlertClick)(JNIEnv *e, jobject o, jshort type, jlong cb)
{ rec(e, "MainActivity.onAlertClick", "SJ", type, cb); }
F(void, SystemTextInput, onEvent)(JNIEnv *e, jobject o, jstring text, jint event, jlong cb)
{ rec(e, "SystemTextInput.onEvent", "LIJ", text, event, cb); }

F(void, network_Http, onDataReceived)(JNIEnv *e, jobject o, jbyteArray data, jfloat progress, jlong pcb)
{ rec(e, "Http.onDataReceived", "LFJ", data, progress, pcb); }
F(void, network_Http, onSuccess)(JNIEnv *e, jobject o, jshort status, jstring body, jobjectArray headers, jlong pcb, jlong cb)
{ rec(e, "Http.onSuccess", "SLLJJ", status, body, headers, pcb, cb); }
F(void, network_Http, onFailure)(JNIEnv *e, jobject o, jshort status, jlong pcb, jlong cb)
{ rec(e, "Http.onFailure", "SJJ", status, pcb, cb); }

F(void, sensors_Sensors, onGravityChanged)(JNIEnv *e, jclass c, jlong n, jfloat x, jfloat y, jfloat z)
{ rec(e, "Sensors.onGravityChanged", "JFFF", n, x, y, z); }

F(void, iap_IAPShop, onItemsRefreshed)(JNIEnv *e, jclass c, jlong n, jobjectArray items)
{ rec(e, "IAPShop.onItemsRefreshed", "JL", n, items); }
F(jboolean, iap_IAPShop, isConsumable)(JNIEnv *e, jclass c, jlong n, jstring sku)
{ rec(e, "IAPShop.isConsumable", "JL", n, sku); return JNI_FALSE; }
F(void, iap_IAPShop, onPurchasePending)(JNIEnv *e, jclass c, jlong n, jstring sku)
{ rec(e, "IAPShop.onPurchasePending", "JL", n, sku); }
F(void, iap_IAPShop, onPurchaseSuccess)(JNIEnv *e, jclass c, jlong n, jstring sku, jstring details, jstring token, jboolean permanent)
{ rec(e, "IAPShop.onPurchaseSuccess", "JLLLZ", n, sku, details, token, permanent); }
F(void, iap_IAPShop, onPurchaseFailed)(JNIEnv *e, jclass c, jlong n, jstring sku, jboolean cancelled)
{ rec(e, "IAPShop.onPurchaseFailed", "JLZ", n, sku, cancelled); }
F(void, iap_IAPShop, onPurchaseExpired)(JNIEnv *e, jclass c, jlong n, jstring sku)
{ rec(e, "IAPShop.onPurchaseExpired", "JL", n, sku); }

F(void, gameservices_GameServices, onAuthComplete)(JNIEnv *e, jobject o, jlong n, jboolean signedIn)
{ rec(e, "GameServices.onAuthComplete", "JZ", n, signedIn); }
F(void, gameservices_GameServices, onUserSignedOut)(JNIEnv *e, jclass c, jlong n)
{ rec(e, "GameServices.onUserSignedOut", "J", n); }
F(void, gameservices_GameServices, onImageDownloaded)(JNIEnv *e, jclass c, jlong n, jstring url, jobject buffer, jint w, jint h, jint stride)
{ rec(e, "GameServices.onImageDownloaded", "JLLIII", n, url, buffer, w, h, stride); }
F(void, gameservices_GameServices, onImageDownloadFailed)(JNIEnv *e, jclass c, jlong n, jstring url)
{ rec(e, "GameServices.onImageDownloadFailed", "JL", n, url); }
F(void, gameservices_GameServices, onLeaderboardDownloaded)(JNIEnv *e, jclass c, jlong n, jint count, jobjectArray scores)
{ rec(e, "GameServices.onLeaderboardDownloaded", "JIL", n, count, scores); }

F(void, ads_AppLovinProvider, onApplovinAdEnd)(JNIEnv *e, jobject o, jboolean finished, jlong cb)
{ rec(e, "AppLovinProvider.onApplovinAdEnd", "ZJ", finished, cb); }
F(void, ads_AppLovinProvider, onApplovinAdEndInterstitial)(JNIEnv *e, jobject o, jlong cb)
{ rec(e, "AppLovinProvider.onApplovinAdEndInterstitial", "J", cb); }
F(void, ads_ChartBoostProvider, onChartBoostAdEnd)(JNIEnv *e, jobject o, jboolean reward, jlong cb)
{ rec(e, "ChartBoostProvider.onChartBoostAdEnd", "ZJ", reward, cb); }
F(void, ads_IronSourceProvider, onIronSourceFinish)(JNIEnv *e, jobject o, jboolean shown, jboolean reward, jlong cb)
{ rec(e, "IronSourceProvider.onIronSourceFinish", "ZZJ", shown, reward, cb); }
F(void, ads_IronSourceProvider, onImpressionStats)(JNIEnv *e, jobject o, jlong cb, jstring source, jstring network, jstring unit, jstring instance, jstring currency, jdouble revenue)
{ rec(e, "IronSourceProvider.onImpressionStats", "JLLLLLD", cb, source, network, unit, instance, currency, revenue); }
F(void, ads_IronSourceProvider, onIronSourceFinishInterstitial)(JNIEnv *e, jobject o, jlong cb)
{ rec(e, "IronSourceProvider.onIronSourceFinishInterstitial", "J", cb); }
F(void, ads_IronSourceProvider, onRewardedAvailable)(JNIEnv *e, jobject o, jlong cb, jboolean available)
{ rec(e, "IronSourceProvider.onRewardedAvailable", "JZ", cb, available); }
F(void, ads_UnityAdsProvider, onUnityAdsFinish)(JNIEnv *e, jobject o, jboolean reward, jlong cb)
{ rec(e, "UnityAdsProvider.onUnityAdsFinish", "ZJ", reward, cb); }
F(void, ads_UnityAdsProvider, onUnityAdsFinishInterstitial)(JNIEnv *e, jobject o, jlong cb)
{ rec(e, "UnityAdsProvider.onUnityAdsFinishInterstitial", "J", cb); }
F(void, ads_VungleProvider, onVungleAdEnd)(JNIEnv *e, jobject o, jboolean success, jlong cb)
{ rec(e, "VungleProvider.onVungleAdEnd", "ZJ", success, cb); }
