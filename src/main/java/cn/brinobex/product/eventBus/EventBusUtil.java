/*
 * Turns objects into plain class-name strings, routes a received MainThread to a Product according
 * to its run mode, and finds the newest entry of a LinkedHashMap. For the tag, top and bottom
 * checks, disEventBus asks EventBusManager, which compares the names getClassString produces.
 */
package cn.brinobex.product.eventBus;

import android.content.Context;

import cn.brinobex.product.base.Product;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * EventBus 实用工具
 */

public class EventBusUtil {

    /**
     * Class.toString puts this text before ordinary class names; interfaces get a different
     * prefix, which is left in place.
     */
    private static final String CLASS_START_FLAG = "class ";

    /**
     * 获取实用的 class 类全名
     *
     * @param var
     * @return
     */
    public static String getClassString( Object var ){
        if( var == null ) return "";
        String classStr;
        // A Class is named directly, so Main.class and a Main instance give the same result:
        // "class cn.a.Main" becomes "cn.a.Main".
        if( var instanceof Class ){
            classStr = var.toString();
        }else{
            classStr = var.getClass().toString();
        }
        if( classStr.startsWith( CLASS_START_FLAG ) ){
            classStr = classStr.replace( CLASS_START_FLAG , "" );
        }
        return classStr;
    }

    /**
     * 根据当前模式 分配 类的指定方法执行 EventBus 数据返回
     *
     * @param context
     * @param var
     * @param event
     */
    public static void disEventBus( Context context , Product var , MainThread event ){
        // A run mode outside the five RunMode values matches no case, so the event is dropped
        // without a call. In TAG mode the tag travels in the tag-class field.
        switch ( event.getRunMode() ){
            case RunMode.TAG:
                if( EventBusManager.getInstance().isTag( var , event.getTagClass() ) ){
                    var.onEventBus(event);
                }
                break;
            case RunMode.ALL:
                var.onEventBus(event);
                break;
            case RunMode.TOP:
                if( EventBusManager.getInstance().isTop( var ) ){
                    var.onEventBus(event);
                }
                break;
            case RunMode.BOTTOM:
                if( EventBusManager.getInstance().isBottom( var ) ){
                    var.onEventBus(event);
                }
                break;
            case RunMode.CLASS:
                if( event.classEquals( var ) ){
                    var.onEventBus(event);
                }
                break;
        }
    }

    /**
     * 从 LinkedHashMap 中获取末尾的元素(反射 方法)
     *
     * @param linkedMap
     * @param <K>
     * @param <V>
     *
     * @return
     */
    private static < K ,  V > V getTailByReflection(LinkedHashMap<K, V> linkedMap ) throws NoSuchFieldException, IllegalAccessException {
        // Reads the internal tail entry of the runtime LinkedHashMap implementation; if that field
        // is absent or cannot be read, the exception sends getTail to the iteration fallback.
        Field tail = linkedMap.getClass().getDeclaredField("tail");
        tail.setAccessible( true );
        Map.Entry<K, V> entry = ( Map.Entry<K, V> )tail.get(linkedMap);
        return entry.getValue();
    }

    /**
     * 从 LinkedHashMap 中获取末尾的元素(Map 方法)
     *
     * @param linkedMap
     * @param <K>
     * @param <V>
     *
     * @return
     */
    private static < K ,  V > V getTailMap(LinkedHashMap<K, V> linkedMap) {
        Map.Entry<K, V> tailEntry = null;
        // Walks every entry so that the last one seen is the most recently inserted; the cost
        // grows with the size of the map.
        for (Map.Entry<K , V> entry : linkedMap.entrySet()) {
            tailEntry = entry;
        }
        return tailEntry.getValue();
    }

    /**
     * 从 LinkedHashMap 中获取末尾的元素
     *
     * @param linkedMap
     * @param <K>
     * @param <V>
     *
     * @return
     */
    public static < K ,  V > V getTail(LinkedHashMap<K, V> linkedMap) {
        try{
            return getTailByReflection(linkedMap);
        }catch ( Exception e ){
            return getTailMap(linkedMap);
        }
    }
}
