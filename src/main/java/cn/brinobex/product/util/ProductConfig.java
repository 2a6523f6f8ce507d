/*
 * Process-wide singleton that remembers which View classes serve as the refresh header and the
 * load-more footer, and builds new instances of them on request. Setting a class checks it with
 * ProductUtil.isHeadFootViewImp. A null argument or a failed check keeps the previous class.
 * Getting a view calls the class's public one-argument Context constructor and returns null on any
 * failure.
 */
package cn.brinobex.product.util;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Constructor;

/**
 * Product 配置
 */

public class ProductConfig {
    private static ProductConfig mInstance = null;

    private Class<?> headViewClass = null;
    private Class<?> footViewClass = null;

    private ProductConfig(){
    }

    public static ProductConfig getInstance(){
        if (mInstance == null){
            synchronized (ProductConfig.class){
                if (mInstance == null){
                    mInstance = new ProductConfig();
                }
            }
        }
        return mInstance;
    }

    /**
     * 刷新和加载更多的 headViewClass
     * @param headViewClass
     */
    public void setRefreshLoadHeadViewClass(Class<?> headViewClass){
        if (headViewClass == null){
            return;
        }
        // The boolean selects the kind to verify: true for the header, false for the footer below.
        if (!ProductUtil.isHeadFootViewImp(headViewClass, true)){
            // Plog.e is silent unless Plog debug output is on, so a rejected class leaves no trace
            // otherwise.
            Plog.e(" HeadViewClass 需要实现 HeadViewImp 类");
            return;
        }
        this.headViewClass = headViewClass;
    }

    /**
     * 获得headView
     * @param context
     */
    public View getRefreshLoadHeadView(Context context){
        View result = null;

        if (headViewClass == null || context == null){
            return result;
        }

        try {
            Class[] argsClass = new Class[1];
            argsClass[0] = Context.class;
            // getConstructor finds only public constructors, so a non-public (Context) constructor
            // also ends in NoSuchMethodException. A class that is not a View fails the cast and
            // lands in the general catch.
            Constructor<?> constructor = headViewClass.getConstructor(argsClass);
            // Each call creates a new instance; nothing is cached.
            result = (View) constructor.newInstance(context);
        } catch (NoSuchMethodException e){
            Plog.e(" HeadView 需要只有一个 Context 参数的构造方法");
            Plog.e(e);
        } catch (Exception e) {
            Plog.e("创建 HeadView 失败");
            Plog.e(e);
        }
        return result;
    }

    /**
     * 刷新和加载更多的 footViewClass
     * @param footViewClass
     */
    public void setRefreshLoadFootViewClass(Class<?> footViewClass){
        if (footViewClass == null){
            return;
        }
        if (!ProductUtil.isHeadFootViewImp(footViewClass, false)){
            Plog.e(" FootViewClass 需要实现 FootViewImp 类");
            return;
        }
        this.footViewClass = footViewClass;
    }

    /**
     * 获得footView
     * @param context
     */
    public View getRefreshLoadFootView(Context context){
        View result = null;

        if (footViewClass == null || context == null){
            return result;
        }

        try {
            Class[] argsClass = new Class[1];
            argsClass[0] = Context.class;
            Constructor<?> constructor = footViewClass.getConstructor(argsClass);
            result = (View) constructor.newInstance(context);
        } catch (NoSuchMethodException e){
            Plog.e(" FootView 需要只有一个 Context 参数的构造方法");
            Plog.e(e);
        } catch (Exception e) {
            Plog.e("创建 FootView 失败");
            Plog.e(e);
        }
        return result;
    }
}
