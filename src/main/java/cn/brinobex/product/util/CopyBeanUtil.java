/*
 * Copies objects in two ways: a deep copy through a Parcel round trip, and a reflective copy that
 * pairs each getX on the source with setX on the destination. Both reflective variants look only
 * at getDeclaredMethods, so inherited getters and setters are never considered. Both skip null
 * values and empty collections, leaving the destination's own value in place. The exclude variant
 * copies everything not listed; the include variant copies only what is listed.
 */
package cn.brinobex.product.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 复制 类 工具
 */

public class CopyBeanUtil {

    /**
     * 利用 Parcelable 实现类对象复制
     * @param source
     * @param <T>
     * @return
     */
    public static <T> T copy(Parcelable source){
        // Writes the object into a fresh Parcel, rewinds to position 0 and reads it back with the
        // source's class loader. Any exception, including one from a null source, yields null, and
        // finally recycles the Parcel either way.
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(source.getClass().getClassLoader());
        }catch (Exception e){
            return null;
        }finally {
            if (parcel != null){
                parcel.recycle();
            }
        }
    }

    /**
     * 利用Java反射对对象的get、set方法获得对象的属性值，
     * 再通过对象间同一属性的get与set方法互相赋值
     * @param source    源
     * @param dest      目的地
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static void copyProperties(Object source, Object dest) throws Exception {
        copyPropertiesExclude(source, dest, null);
    }

    /**
     * 复制对象属性，排除指定的字段
     * @param source    源
     * @param dest      目的地
     * @param excludeArray  排除的字段列表
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static void copyPropertiesExclude(Object source, Object dest,
                                             String[] excludeArray) throws Exception {
        List<String> excludeList = null;
        // A null or empty array means nothing is excluded.
        if (excludeArray != null && excludeArray.length > 0) {
            excludeList = Arrays.asList(excludeArray);     //构造列表对象
        }
        Method[] sourceMethods = source.getClass().getDeclaredMethods();
        Method[] destMethods = dest.getClass().getDeclaredMethods();

        for (int i = 0; i < sourceMethods.length; i++) {
            Method m = sourceMethods[i];
            String methodName = m.getName();

            // Matches names that start with "get". Any name containing "getId" is skipped,
            // getIdCard included.
            if (methodName.startsWith("get") && !methodName.contains("getId")) {
                // 过滤指定的属性
                if (excludeList != null && (excludeList.contains(methodName.substring(3).toLowerCase())
                        || (methodName.length() > 3 && excludeList.contains(
                        methodName.substring(3, 4).toLowerCase() + methodName.substring(4))))) {
                    // Excluded names match in two forms, the whole suffix lower-cased or only its
                    // first letter lower-cased: for getUserName both "username" and "userName"
                    // hit.
                    continue;
                }

                // The setter is matched by name alone, so with overloads the first one found in
                // the array is used, and an argument type mismatch makes invoke throw.
                Method f = findMethodByName(destMethods, "set" + methodName.substring(3));
                if (f == null) {
                    continue;
                }
                // Exceptions from invoke propagate; properties copied before the failure stay
                // copied.
                Object obj = m.invoke(source);
                if (obj == null){
                    continue;
                }else if (obj instanceof Collection && ((Collection) obj).size() <= 0){
                    continue;
                }
                f.invoke(dest, obj);
            }
        }
    }

    /**
     * 只将对象装换为另一个对象指定Field、method
     * @param source    源
     * @param dest      目的地
     * @param includeArray  包含的字段列表
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static void copyPropertiesInclude(Object source, Object dest,
                                             String[] includeArray) throws Exception {
        List<String> includeList = null;
        if (includeArray != null && includeArray.length > 0) {
            includeList = Arrays.asList(includeArray);     //构造列表对象
        }else {
            // With no include list there is nothing to copy, so the method returns before any
            // reflection.
            return;
        }

        Method[] sourceMethods = source.getClass().getDeclaredMethods();
        Method[] destMethods = dest.getClass().getDeclaredMethods();

        for (int i = 0; i < sourceMethods.length; i++) {
            Method m = sourceMethods[i];
            String methodName = m.getName();

            // 忽略不在列表中的字段
            if (methodName.startsWith("get")) {
                String field = methodName.substring(3);
                // Only the first-letter-lower-cased form is checked here: getUserName matches
                // "userName" but not "username". Unlike the exclude variant, getId is not skipped.
                if (!includeList.contains(field.substring(0,1).toLowerCase() + field.substring(1))){
                    continue;
                }

                Method f = findMethodByName(destMethods, "set" + methodName.substring(3));
                if (f == null) {
                    continue;
                }
                Object obj = m.invoke(source);
                if (obj == null){
                    continue;
                }else if (obj instanceof Collection && ((Collection) obj).size() <= 0){
                    continue;
                }
                f.invoke(dest, obj);
            }
        }
    }

    /**
     * 根据方法名查找方法
     * @param methods
     * @param name
     * @return
     */
    public static Method findMethodByName(Method[] methods, String name) {
        // Linear scan that returns the first method whose name matches, ignoring parameter types;
        // returns null when none does.
        for (int j = 0; j < methods.length; j++) {
            if (methods[j].getName().equals(name)) {
                return methods[j];
            }
        }
        return null;
    }

}
