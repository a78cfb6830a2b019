/*
 * Drives the in-app review flow through reflection, so the same calls work whether the review
 * manager hands back Play Core tasks or Gms tasks. A caller gets a manager from getReviewManager
 * and calls requestReviewFlow. It then attaches listeners or reads the result, and passes that
 * result to launchReviewFlow. requestReviewFlow records which task family it saw in a shared
 * static flag. The task class and listener class lookups all read that flag, so requestReviewFlow
 * has to run before the listener and result helpers. Each public helper catches reflection
 * failures, logs them, and returns null or false instead of throwing.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenvitix.foundation.INTLLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

//通过反射和动态代理同时兼容 Play Core 与 Gms 的 Task 及监听器类型
public class ReviewProxy {
    /**
     * Starts true, so before any requestReviewFlow call the Play Core class names are the ones
     * looked up. It is static, so the last detected family governs every task handled afterwards
     * in the process.
     */
    private static boolean mIsPlayCore = true;

    /**
     * These are local callback shapes. The proxies built below implement the library's listener
     * type and forward into these, so callers never touch either library's listener classes.
     */
    interface OnCompleteListener {
        void onComplete(Object task);
    }

    interface OnFailureListener {
        void onFailure(Exception e);
    }

    interface OnSuccessListener {
        void onSuccess(Object o);
    }

    /**
     * Builds a dynamic proxy of the selected OnCompleteListener type and registers it by
     * reflectively calling addOnCompleteListener on the task. The library's completed task object
     * is what reaches listener.onComplete.
     */
    public static void addOnCompleteListener(Object task, final OnCompleteListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Only onComplete is forwarded; any other method reaching the proxy is logged and
                // gets null back.
                if ("onComplete".equals(method.getName())) {
                    listener.onComplete(args[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };

        try {
            // The class loader and the interface come from the same lookup, so the proxy matches
            // the parameter type that getMethod uses below.
            Object listenerProxy = Proxy.newProxyInstance(
                    getOnCompleteListenerClass().getClassLoader(),
                    new Class[]{getOnCompleteListenerClass()},
                    handler);

            // getMethod needs the exact listener class. If the flag names the other family, the
            // lookup or the invoke throws, the catch only logs, and no listener is attached.
            Method setListener = getTaskClass().getMethod("addOnCompleteListener", getOnCompleteListenerClass());
            setListener.invoke(task, listenerProxy);
        } catch (Exception e) {
            INTLLog.e("addOnCompleteListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    public static void addOnFailureListener(Object task, final OnFailureListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onFailure".equals(method.getName())) {
                    // This default is passed on when the library supplies no Exception argument,
                    // so this path never hands onFailure a null.
                    Exception e = new IllegalArgumentException("Parameters from handler is missing");
                    if (args.length > 0 && args[0] instanceof Exception) {
                        e = (Exception) args[0];
                    }
                    listener.onFailure(e);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };

        try {
            Object listenerProxy = Proxy.newProxyInstance(
                    getOnFailureListenerClass().getClassLoader(),
                    new Class[]{getOnFailureListenerClass()},
                    handler);

            Method setListener = getTaskClass().getMethod("addOnFailureListener", getOnFailureListenerClass());
            setListener.invoke(task, listenerProxy);
        } catch (Exception e) {
            INTLLog.e("addOnFailureListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Same pattern as the completion listener; the success value in args[0], for example the
     * ReviewInfo, is forwarded as an Object.
     */
    public static void addOnSuccessListener(Object task, final OnSuccessListener listener) {
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if ("onSuccess".equals(method.getName())) {
                    listener.onSuccess(args[0]);
                } else {
                    INTLLog.e("Unknown method has been invoked: " + method);
                }
                return null;
            }
        };

        try {
            Object listenerProxy = Proxy.newProxyInstance(
                    getOnSuccessListenerClass().getClassLoader(),
                    new Class[]{getOnSuccessListenerClass()},
                    handler);

            Method setListener = getTaskClass().getMethod("addOnSuccessListener", getOnSuccessListenerClass());
            setListener.invoke(task, listenerProxy);
        } catch (Exception e) {
            INTLLog.e("addOnSuccessListener failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    /**
     * Returns null both when the task holds no exception and when the reflective call fails, so a
     * null result alone does not prove success.
     */
    public static Exception getException(Object task) {
        try {
            Method isRetrieved = getTaskClass().getMethod("getException");
            Object result = isRetrieved.invoke(task);
            if (result != null) {
                return (Exception)result;
            }
        } catch (Exception e) {
            INTLLog.e("getException failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * The Play Core listener and task types are resolved by name at run time, while the Gms types
     * are referenced directly.
     */
    private static Class getOnCompleteListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnCompleteListener");
        }
        return com.google.android.gms.tasks.OnCompleteListener.class;
    }

    private static Class getOnFailureListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnFailureListener");
        }
        return com.google.android.gms.tasks.OnFailureListener.class;
    }

    private static Class getOnSuccessListenerClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.OnSuccessListener");
        }
        return com.google.android.gms.tasks.OnSuccessListener.class;
    }

    /**
     * Null here means either that the task has no result or that the reflective call failed; the
     * two cases are not distinguished.
     */
    public static Object getResult(Object task) {
        try {
            Method isRetrieved = getTaskClass().getMethod("getResult");
            Object result = isRetrieved.invoke(task);
            if (result != null) {
                return result;
            }
        } catch (Exception e) {
            INTLLog.e("getResult failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }

    /**
     * Always ReviewInfo, whatever the flag says; launchReviewFlow uses it as the second parameter
     * type in its lookup.
     */
    private static Class getReviewInfoClass() throws ClassNotFoundException {
        Parcelable.Creator<ReviewInfo> creator = ReviewInfo.CREATOR;
        return ReviewInfo.class;
    }

    public static Object getReviewManager(Activity activity) {
        try {
            Method create = getReviewManagerFactoryClass().getMethod("create", Context.class);
            // create is static, so the receiver is null, and the activity is passed as the Context
            // argument.
            Object reviewManager = create.invoke(null, activity);
            return reviewManager;
        } catch (Exception e) {
            INTLLog.e("getReviewManager failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    private static Class getReviewManagerClass() throws ClassNotFoundException {
       return ReviewManager.class;
    }

    private static Class getReviewManagerFactoryClass() throws ClassNotFoundException {
        return ReviewManagerFactory.class;
    }

    private static Class getTaskClass() throws ClassNotFoundException {
        if (mIsPlayCore) {
            return Class.forName("com.google.android.play.core.tasks.Task");
        }
        return Task.class;
    }

    /**
     * Unboxes the reflected Boolean. A null result or any failure reads as false, so false covers
     * both an unfinished or failed task and a lookup error.
     */
    public static boolean isSuccessful(Object task) {
        try {
            Method isSuccessful = getTaskClass().getMethod("isSuccessful");
            Object result = isSuccessful.invoke(task);
            if (result != null) {
                return (boolean) result;
            }
        } catch (Exception e) {
            INTLLog.e("isSuccessful failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return false;
    }

    /**
     * Looks up launchReviewFlow(Activity, ReviewInfo) on ReviewManager and returns the resulting
     * task as a plain Object, to be handled with the same listener helpers.
     */
    public static Object launchReviewFlow(Object reviewManager, Activity activity, Object reviewInfo) {
        try {
            Method method = getReviewManagerClass().getMethod("launchReviewFlow", Activity.class, getReviewInfoClass());
            return method.invoke(reviewManager, activity, reviewInfo);
        } catch (Exception e) {
            INTLLog.e("launchReviewFlow failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }

    public static Object requestReviewFlow(Object reviewManager) {
        try {
            Method requestReviewFlow = getReviewManagerClass().getMethod("requestReviewFlow");
            // The task's runtime class name sets the flag just below: a name starting with the
            // Play Core package prefix sets it true, and anything else sets it false. A null task
            // throws before the assignment, which leaves the previous value in place.
            Object task = requestReviewFlow.invoke(reviewManager);
            //根据返回的 Task 类名判断是 Play Core 的还是 Gms 的
            mIsPlayCore = task.getClass().getName().startsWith("com.google.android.play.core");
            return task;
        } catch (Exception e) {
            INTLLog.e("requestReviewFlow failed: " + e.getClass().getSimpleName() + ": " + e.getMessage());
        }
        return null;
    }
}
