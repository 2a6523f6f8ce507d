package cn.brinobex.product.eventBus;

import android.app.Activity;
import android.app.Service;
import android.support.v4.app.Fragment;

import cn.brinobex.product.base.ProductBaseFragment;
import cn.brinobex.product.util.ProductUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * EventBus 管理器
 */

public class EventBusManager {

    // Instance
    private static EventBusManager mInstance;

    /**
     * 已注册的类 ( 按注册顺序 )
     */
    private LinkedHashMap< String , EventBusCheck > classList = new LinkedHashMap <>();

    /**
     * Returns the live map; its insertion order is what isTop and isBottom read.
     */
    public LinkedHashMap< String , EventBusCheck > getClassList(){
        return classList;
    }

    /**
     * 已注册的实例数 ( 按类名 )
     */
    private HashMap< String , Integer > instanceCount = new HashMap<>();

    /**
     * Keyed by class name, not instance: a second instance of the same class keeps the entry and
     * its tags, and the key moves to the newest position.
     */
    private void record( String classStr ) {
        Integer count = instanceCount.get( classStr );
        instanceCount.put( classStr , count == null ? 1 : count + 1 );
        EventBusCheck eventBusCheck = classList.remove( classStr );
        classList.put( classStr , eventBusCheck != null ? eventBusCheck : new EventBusCheck(classStr) );
    }

    /**
     * The record is removed only when no other instance of the same class is registered.
     */
    private void forget( String classStr ) {
        Integer count = instanceCount.remove( classStr );
        if ( count != null && count > 1 ) { instanceCount.put( classStr , count - 1 ); }
        else { classList.remove( classStr ); }
    }

    // EventBus
    private EventBus eventBus;

    /**
     * 构造函数
     */
    private EventBusManager(){

        // 初始化
        if ( classList == null ){ classList = new LinkedHashMap <>(); }

        // 清空内容
        classList.clear();

        // 初始化
        try { EventBus.builder().addIndex(new MainThreadEventBusIndex()).installDefaultEventBus(); } catch (EventBusException e) { }

        // 实例化
        eventBus = EventBus.getDefault();
    }

    /**
     * 获得本类指针
     *
     * @return 本类指针
     */
    public static EventBusManager getInstance(){
        // 判断是否为空
        if( mInstance == null ){
            synchronized ( EventBusManager.class ){
                // Construction installs the indexed default EventBus; if EventBus.getDefault() has
                // already built one, that bus is used as it is.
                if( mInstance == null ){ mInstance = new EventBusManager(); }
            }
        }

        // 返回 Instance
        return mInstance;
    }

    /**
     * 注册 activity 生命周期内  EventBus
     *
     * @param activity
     */
    public void register( Activity activity ) {
        // 注册
        if ( !eventBus.isRegistered( activity ) ) {
            // Registering and recording are both skipped for an object already registered, so a
            // repeat call keeps its tags.
            eventBus.register( activity );
            record( EventBusUtil.getClassString(activity) );


        }
    }

    /**
     * 取消注册 activity 生命周期内  EventBus
     *
     * @param activity
     */
    public void unregister( Activity activity ) {
        // 取消注册
        if ( eventBus.isRegistered( activity ) ) {
            eventBus.unregister( activity );
            forget( EventBusUtil.getClassString(activity) );
        }
    }

    /**
     * 注册 Fragment 生命周期内  EventBus
     *
     * @param fragment
     */
    public void register( ProductBaseFragment fragment ) {
        // Only ProductBaseFragment reaches this overload; any other Fragment goes through
        // register(Object), while unregister accepts any Fragment.
        if ( !eventBus.isRegistered( fragment ) ) {
            eventBus.register( fragment );
            record( EventBusUtil.getClassString(fragment) );
        }
    }

    /**
     * 取消注册 Fragment 生命周期内  EventBus
     *
     * @param fragment
     */
    public void unregister( Fragment fragment ) {
        if ( eventBus.isRegistered( fragment ) ) {
            eventBus.unregister( fragment );
            forget( EventBusUtil.getClassString(fragment) );
        }
    }

    /**
     * 注册 Service 生命周期内  EventBus
     *
     * @param service
     */
    public void register( Service service ) {
        if ( !eventBus.isRegistered( service ) ) {
            eventBus.register( service );
            String classStr = EventBusUtil.getClassString(service);
            classList.put( classStr , new EventBusCheck(classStr) );
        }
    }

    /**
     * 取消注册 Service 生命周期内  EventBus
     *
     * @param service
     */
    public void unregister( Service service ) {
        if ( eventBus.isRegistered( service ) ) {
            eventBus.unregister( service );
            String classStr = EventBusUtil.getClassString(service);
            classList.remove( classStr );
        }
    }

    /**
     * 注册 Object 生命周期内  EventBus
     *
     * @param object
     */
    public void register( Object object ) {
        if ( !eventBus.isRegistered( object ) ) {
            eventBus.register( object );
            record( EventBusUtil.getClassString(object) );
        }
    }

    /**
     * 取消注册 Object 生命周期内  EventBus
     *
     * @param object
     */
    public void unregister( Object object ) {
        if ( eventBus.isRegistered( object ) ) {
            eventBus.unregister( object );
            forget( EventBusUtil.getClassString(object) );
        }
    }

    public void cancel( MainThread event ){
        // Delivery can be cancelled only inside a POSTING subscriber of this event; elsewhere EventBus throws
        try { eventBus.cancelEventDelivery( event ); } catch (EventBusException e) { }
        eventBus.removeStickyEvent(event);
    }

    /**
     * 添加tag标签到监听里,进行监听
     *
     * @param object 类
     * @param tag tag标签
     *
     * @return 是否添加成功
     */
    public boolean addTag( Object object , String tag ){
        // Tags can only be attached to a class that is already registered; before registration
        // this returns false.
        if( ProductUtil.isNull(classList) ) return false;
        String classStr = EventBusUtil.getClassString(object);
        if( !classList.containsKey( classStr ) ) return false;
        EventBusCheck eventBusCheck = classList.get(classStr);
        if( eventBusCheck != null && eventBusCheck.getMainStr().equals(classStr) ){
            return eventBusCheck.addTag(tag);
        }
        return false;
    }

    /**
     * 从类中移除该 tag 元素
     *
     * @param object 类
     * @param tag tag标签
     *
     * @return 是否移除成功
     */
    public boolean removeTag( Object object , String tag ){
        if( ProductUtil.isNull(classList) ) return true;
        String classStr = EventBusUtil.getClassString(object);
        if( !classList.containsKey( classStr ) ) return false;
        EventBusCheck eventBusCheck = classList.get(classStr);
        if( eventBusCheck != null && eventBusCheck.getMainStr().equals(classStr) ){
            return eventBusCheck.removeTag(tag);
        }
        return false;
    }

    /**
     * 清除所有该 object 类里存在的 tag标签
     *
     * @param object
     */
    public void cleanTag( Object object ){
        if( ProductUtil.isNull(classList) ) return ;
        String classStr = EventBusUtil.getClassString(object);
        if( !classList.containsKey( classStr ) ) return ;
        EventBusCheck eventBusCheck = classList.get(classStr);
        if( eventBusCheck != null && eventBusCheck.getMainStr().equals(classStr) ){
            eventBusCheck.cleanTag();
        }
    }

    /**
     * 发送 mt
     *
     * @param mt
     */
    public void post( MainThread mt ){
        eventBus.post( mt );
    }

    /**
     * 粘性事件发送 mt
     *
     * @param mt
     */
    public void postSticky( MainThread mt ){
        // EventBus also keeps the event, so subscribers registered later still receive the most
        // recent one of this type.
        eventBus.postSticky( mt );
    }

    /**
     * 是否是该 object 类  位于最顶层 ( 最后注册 )
     *
     * @param object 类
     *
     * @return 是否位于最顶层
     */
    public boolean isTop( Object object ){
        if( classList == null || object == null || classList.size() <= 0 ) return false;
        // The last entry in insertion order is the most recently registered class still present.
        EventBusCheck eventBusCheck = EventBusUtil.getTail( classList );
        if( eventBusCheck == null || ProductUtil.isNull( eventBusCheck.getMainStr() ) ) return false;
        // Compares class names, so any instance of the top class counts as top.
        return eventBusCheck.getMainStr().equals( EventBusUtil.getClassString(object) );
    }

    /**
     * 是否是该 object 类  位于最底层 ( 最先注册 )
     *
     * @param object 类
     *
     * @return 是否位于最底层
     */
    public boolean isBottom( Object object ){
        if( classList == null || object == null || classList.size() <= 0 ) return false;
        // The first key in insertion order is the earliest registered class still present.
        EventBusCheck eventBusCheck = classList.get( classList.keySet().iterator().next() );
        if( eventBusCheck == null || ProductUtil.isNull( eventBusCheck.getMainStr() ) ) return false;
        return eventBusCheck.getMainStr().equals( EventBusUtil.getClassString(object) );
    }

    /**
     * 是否存在标记
     *
     * @param object
     * @param tag
     *
     * @return
     */
    public boolean isTag( Object object , String tag ){
        if( ProductUtil.isNull(classList) || object == null ) return false;
        String classStr = EventBusUtil.getClassString(object);
        if( !classList.containsKey( classStr ) ) return false;
        EventBusCheck eventBusCheck = classList.get(classStr);
        if( eventBusCheck != null && eventBusCheck.getMainStr().equals(classStr) ){
            return eventBusCheck.getTags().contains(tag);
        }
        return false;
    }
}
