// Stand-in for the engine's C++ core (not in this repository), for Robolectric: shadows that
// take every native method of se.cyreno.common, hand out handles, answer
// IAPShop.isConsumable from `consumables`, and record and print each call they receive.
// They are registered for every run in robolectric.properties.
package se.cyreno.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import se.cyreno.common.ApplicationJNI;
import se.cyreno.common.MainActivity;
import se.cyreno.common.SurfaceJNI;
import se.cyreno.common.ads.AppLovinProvider;
import se.cyreno.common.ads.ChartBoostProvider;
import se.cyreno.common.ads.UnityAdsProvider;
import se.cyreno.common.ads.VungleProvider;
import se.cyreno.common.iap.IAPShop;
import se.cyreno.common.network.Http;

/**
 * Each shadow only records the call and prints it, in place of native work, then returns a made-up
 * answer. Both create methods draw from the one shared counter, so handles run 0x1001, 0x1002 and
 * so on across apps and surfaces. They are never the 0 that SurfaceJNI describes as "no surface",
 * so that case never occurs in these runs.
 */
public final class Engine {

    /** One native call: its name (Class.method), its arguments and what it returned. */
    public static final class Call {
        public final String name;
        public final Object[] args;
        public final Object result;

        Call(String name, Object result, Object[] args) {
            this.name = name;
            this.args = args;
            this.result = result;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(format(args[i]));
            }
            sb.append(')');
            return result == null ? sb.toString() : sb.append(" -> ").append(result).toString();
        }

        private static String format(Object arg) {
            if (arg instanceof byte[]) {
                return "byte[" + ((byte[]) arg).length + "]";
            }
            if (arg instanceof Object[]) {
                return java.util.Arrays.toString((Object[]) arg);
            }
            if (arg instanceof MainActivity) {
                return arg.getClass().getSimpleName();
            }
            return String.valueOf(arg);
        }
    }

    /** Every call received, in order. */
    public static final List<Call> calls = new CopyOnWriteArrayList<Call>();
    /** The product ids that IAPShop.isConsumable answers true for. */
    public static final Set<String> consumables = ConcurrentHashMap.newKeySet();
    private static final AtomicLong handles = new AtomicLong(0x1000);

    private Engine() {
    }

    private static <T> T record(String name, T result, Object... args) {
        Call call = new Call(name, result, args);
        calls.add(call);
        System.out.println("[engine] " + call);
        return result;
    }

    /** The calls named name, in order. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    @Implements(value = ApplicationJNI.class, isInAndroidSdk = false)
    public static class ApplicationShadow {
        @Implementation
        protected static long create(MainActivity activity, String[] args) {
            return record("ApplicationJNI.create", handles.incrementAndGet(), activity, args);
        }

        @Implementation
        protected static void destroy(long instance) {
            record("ApplicationJNI.destroy", null, instance);
        }
    }

    @Implements(value = SurfaceJNI.class, isInAndroidSdk = false)
    public static class SurfaceShadow {
        @Implementation
        protected static long create(long app, int configId, int flags) {
            return record("SurfaceJNI.create", handles.incrementAndGet(), app, configId, flags);
        }

        @Implementation
        protected static void destroy(long instance) {
            record("SurfaceJNI.destroy", null, instance);
        }

        @Implementation
        protected static void resize(long instance, float width, float height, float scale) {
            record("SurfaceJNI.resize", null, instance, width, height, scale);
        }

        @Implementation
        protected static void update(long instance) {
            record("SurfaceJNI.update", null, instance);
        }

        @Implementation
        protected static void resignActive(long instance) {
            record("SurfaceJNI.resignActive", null, instance);
        }

        @Implementation
        protected static void resumeActive(long instance) {
            record("SurfaceJNI.resumeActive", null, instance);
        }

        @Implementation
        protected static void touchDown(long instance, int id, float x, float y, float time) {
            record("SurfaceJNI.touchDown", null, instance, id, x, y, time);
        }

        @Implementation
        protected static void touchMoved(long instance, int id, float x, float y, float time) {
            record("SurfaceJNI.touchMoved", null, instance, id, x, y, time);
        }

        @Implementation
        protected static void touchUp(long instance, int id, float x, float y, float time) {
            record("SurfaceJNI.touchUp", null, instance, id, x, y, time);
        }

        @Implementation
        protected static void backPressed(long instance) {
            record("SurfaceJNI.backPressed", null, instance);
        }
    }

    @Implements(value = Http.class, isInAndroidSdk = false)
    public static class HttpShadow {
        @Implementation
        protected void onDataReceived(byte[] data, float progress, long progressCallback) {
            record("Http.onDataReceived", null, data, progress, progressCallback);
        }

        @Implementation
        protected void onSuccess(short status, String data, Object[] headers, long progressCallback, long callback) {
            record("Http.onSuccess", null, status, data, headers, progressCallback, callback);
        }

        @Implementation
        protected void onFailure(short status, long progressCallback, long callback) {
            record("Http.onFailure", null, status, progressCallback, callback);
        }
    }

    @Implements(value = IAPShop.class, isInAndroidSdk = false)
    public static class IAPShopShadow {
        @Implementation
        protected static void onItemsRefreshed(long shop, Object[] details) {
            record("IAPShop.onItemsRefreshed", null, shop, details);
        }

        @Implementation
        protected static void onPurchaseSuccess(long shop, String productId, String receiptData, String signedData, boolean owned) {
            record("IAPShop.onPurchaseSuccess", null, shop, productId, receiptData, signedData, owned);
        }

        @Implementation
        protected static void onPurchaseFailed(long shop, String productId, boolean canceled) {
            record("IAPShop.onPurchaseFailed", null, shop, productId, canceled);
        }

        @Implementation
        protected static void onPurchaseExpired(long shop, String productId) {
            record("IAPShop.onPurchaseExpired", null, shop, productId);
        }

        @Implementation
        protected static boolean isConsumable(long shop, String productId) {
            // Answers only from consumables, which starts empty, so every product counts as
            // non-consumable until a test adds its id.
            return record("IAPShop.isConsumable", consumables.contains(productId), shop, productId);
        }
    }

    @Implements(value = AppLovinProvider.class, isInAndroidSdk = false)
    public static class AppLovinShadow {
        @Implementation
        protected void onApplovinAdEnd(boolean fullyWatched, long callback) {
            record("AppLovinProvider.onApplovinAdEnd", null, fullyWatched, callback);
        }

        @Implementation
        protected void onApplovinAdEndInterstitial(long callback) {
            record("AppLovinProvider.onApplovinAdEndInterstitial", null, callback);
        }
    }

    @Implements(value = ChartBoostProvider.class, isInAndroidSdk = false)
    public static class ChartBoostShadow {
        @Implementation
        protected void onChartBoostAdEnd(boolean fullyWatched, long callback) {
            record("ChartBoostProvider.onChartBoostAdEnd", null, fullyWatched, callback);
        }

        @Implementation
        protected void onChartBoostAdEndInterstitial(long callback) {
            record("ChartBoostProvider.onChartBoostAdEndInterstitial", null, callback);
        }
    }

    @Implements(value = UnityAdsProvider.class, isInAndroidSdk = false)
    public static class UnityAdsShadow {
        @Implementation
        protected void onUnityAdsFinish(boolean fullyWatched, long callback) {
            record("UnityAdsProvider.onUnityAdsFinish", null, fullyWatched, callback);
        }

        @Implementation
        protected void onUnityAdsFinishInterstitial(long callback) {
            record("UnityAdsProvider.onUnityAdsFinishInterstitial", null, callback);
        }
    }

    @Implements(value = VungleProvider.class, isInAndroidSdk = false)
    public static class VungleShadow {
        @Implementation
        protected void onVungleAdEnd(boolean fullyWatched, long callback) {
            record("VungleProvider.onVungleAdEnd", null, fullyWatched, callback);
        }

        @Implementation
        protected void onVungleAdEndInterstitial(long callback) {
            record("VungleProvider.onVungleAdEndInterstitial", null, callback);
        }
    }

    /**
     * Robolectric's renamed copies of instrumented methods keep their annotations, so lifecycle
     * would call each @OnLifecycleEvent method twice: the copies are left out.
     */
    @Implements(className = "androidx.lifecycle.ClassesInfoCache", isInAndroidSdk = false)
    public static class ClassesInfoCacheShadow {
        /**
         * A NoClassDefFoundError from klass.getDeclaredMethods() passes through here as it is,
         * unlike androidx.lifecycle's ClassesInfoCache, which rethrows it wrapped in an
         * IllegalArgumentException.
         */
        @Implementation
        protected Method[] getDeclaredMethods(Class<?> klass) {
            List<Method> methods = new ArrayList<Method>();
            for (Method method : klass.getDeclaredMethods()) {
                if (!method.getName().startsWith("$$robo$$")) {
                    methods.add(method);
                }
            }
            return methods.toArray(new Method[0]);
        }
    }
}
