/*
 * Carries one event's payload through EventBus: a flag string, one slot per value type, and
 * routing data made of a run mode and a target string. Senders fill it through a constructor or
 * chained setters, then a post method picks the run mode and hands it to the EventBusManager
 * singleton. Receivers read it back in EventBusUtil.disEventBus, which uses getRunMode,
 * getTagClass and classEquals to decide whether a Product's onEventBus runs. Fields the sender
 * leaves alone keep their defaults: empty strings, zero, empty collections, and a null mObject.
 */
package cn.brinobex.product.eventBus;

import cn.brinobex.product.util.Plog;
import cn.brinobex.product.util.ProductUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MainThread 传递通用类 class 自定义发送的类 里面 传递内容
 */

public class MainThread {

    /**
     * 发送数据的模式 ( 取值见 RunMode )
     */
    private int mRunMode = RunMode.TOP;

    /**
     * 接收类的全名
     */
    private String mTagClass = "";

    /**
     * 方法标识符
     */
    private String mFunFlag = "";

    /**
     * 需要传递的 String
     */
    private String mStr = "";

    /**
     * 需要执行方法名称
     */
    private String mFunc = "";

    /**
     * 需要传递的 boolean
     */
    private boolean mBool = false;

    /**
     * 需要传递的 int
     */
    private int mInt = 0;

    /**
     * 需要传递的 long
     */
    private long mLong = 0L;

    /**
     * 需要传递的 float
     */
    private float mFloat = 0;

    /**
     * 需要传递的 double
     */
    private double mDouble = 0;

    /**
     * 需要传递的 JSONObject
     */
    private JSONObject mJSONObject = new JSONObject();

    /**
     * 需要传递的 JSONArray
     */
    private JSONArray mJSONArray = new JSONArray();

    /**
     * 需要传递的 List<Object>
     */
    private List<Object> mList = new ArrayList<>();

    /**
     * 需要传递的 Map<Object,Object>
     */
    private Map<Object, Object> mMap = new HashMap<>();

    /**
     * 任意类型对象
     */
    private Object mObject = null;

    /**
     * 默认构造
     */
    public MainThread(){
    }

    /**
     * 需要传递的 方法标识符
     *
     * @param funFlag
     */
    public MainThread( String funFlag ) {
        // Only the flag is set; the run mode stays TOP, so a plain post() reaches just the most
        // recently registered class.
        this.mFunFlag = funFlag;
    }

    /**
     * 需要传递的 double
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , double var ) {
        this.mFunFlag = funFlag;
        this.mDouble = var;
    }

    /**
     * 需要传递的 float
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , float var ) {
        this.mFunFlag = funFlag;
        // A float literal such as 1.5f selects this overload, while 1.5 is a double and selects
        // the double constructor.
        this.mFloat = var;
    }

    /**
     * 需要传递的 Int
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , int var ) {
        this.mFunFlag = funFlag;
        // Java picks the most specific overload, so new MainThread("f", 5) lands here and 5L goes
        // to the long constructor. A boxed Integer matches none of the primitive constructors
        // without unboxing, so it falls to the Object one.
        this.mInt = var;
    }

    /**
     * 需要传递的 Long
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , long var ) {
        this.mFunFlag = funFlag;
        this.mLong = var;
    }

    /**
     * 需要传递的 JSONObject
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , JSONObject var ) {
        this.mFunFlag = funFlag;
        // The JSONObject is kept by reference, so later changes the sender makes show up in the
        // event, and a null replaces the default empty object.
        this.mJSONObject = var;
    }

    /**
     * 需要传递的 Object
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , Object var ) {
        this.mFunFlag = funFlag;
        // Catch-all overload: an argument with no more specific constructor ends up in mObject
        // rather than in a typed slot. For example, a List<String> is not a List<Object>, so it
        // lands here.
        this.mObject = var;
    }

    /**
     * 需要传递的 String
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , String var ) {
        this.mFunFlag = funFlag;
        this.mStr = var;
    }

    /**
     * 需要传递的 String
     *
     * @param funFlag
     * @param var
     * @param int_var
     */
    public MainThread( String funFlag , String var , int int_var) {
        this.mFunFlag = funFlag;
        this.mStr = var;
        this.mInt = int_var;
    }

    /**
     * 需要传递的 String
     *
     * @param funFlag
     * @param var
     * @param func
     */
    public MainThread( String funFlag , String var , String func) {
        this.mFunFlag = funFlag;
        this.mStr = var;
        // mFunc carries a second string beside mStr; nothing in this class acts on it.
        this.mFunc = func;
    }

    /**
     * 需要传递的 List
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , List<Object> var ) {
        this.mFunFlag = funFlag;
        // Only a List<Object> static type selects this constructor, and the list is kept by
        // reference, not copied.
        this.mList = var;
    }

    /**
     * 需要传递的 Map
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , Map<Object, Object> var ) {
        this.mFunFlag = funFlag;
        this.mMap = var;
    }

    /**
     * 需要传递的 boolean
     *
     * @param funFlag
     * @param var
     */
    public MainThread( String funFlag , boolean var ) {
        this.mFunFlag = funFlag;
        this.mBool = var;
    }

    /*****************************************************************
     *                           Get/Set                             *
     *****************************************************************/

    public int getRunMode() {
        return mRunMode;
    }

    public MainThread setRunMode(int runMode) {
        // Any int is accepted, but only the five RunMode constants lead to delivery in
        // disEventBus.
        this.mRunMode = runMode;
        return this;
    }

    public String getTagClass() {
        return mTagClass;
    }

    public MainThread setTagClass(Object object){
        // Resolves the target name from an instance or a Class and switches to CLASS mode; passing
        // a Main instance stores "cn.a.Main".
        mTagClass = EventBusUtil.getClassString(object);
        this.mRunMode = RunMode.CLASS;
        return this;
    }

    public MainThread setTagClass(String tagClass) {
        // Unlike the Object overload, this keeps the current run mode. A String argument always
        // selects this overload, so setTagClass("cn.a.Main") alone does not switch to CLASS mode.
        this.mTagClass = tagClass;
        return this;
    }

    public String getFunFlag() {
        return mFunFlag;
    }

    public MainThread setFunFlag(String mFunFlag) {
        this.mFunFlag = mFunFlag;
        return this;
    }

    public String getStr() {
        return mStr;
    }

    public MainThread setStr(String mStr) {
        this.mStr = mStr;
        return this;
    }

    public boolean isBool() {
        return mBool;
    }

    public MainThread setBool(boolean mBool) {
        this.mBool = mBool;
        return this;
    }

    public int getInt() {
        return mInt;
    }

    public MainThread setInt(int mInt) {
        this.mInt = mInt;
        return this;
    }

    public long getLong() {
        return mLong;
    }

    public MainThread setLong(long mLong) {
        this.mLong = mLong;
        return this;
    }

    public float getFloat() {
        return mFloat;
    }

    public MainThread setFloat(float mFloat) {
        this.mFloat = mFloat;
        return this;
    }

    public double getDouble() {
        return mDouble;
    }

    public MainThread setDouble(double mDouble) {
        this.mDouble = mDouble;
        return this;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public MainThread setJSONObject(JSONObject mJSONObject) {
        this.mJSONObject = mJSONObject;
        return this;
    }

    public Object getObject() {
        return mObject;
    }

    public MainThread setObject(Object mObject) {
        this.mObject = mObject;
        return this;
    }

    public List<Object> getList() {
        return mList;
    }

    public MainThread setList(List<Object> list) {
        this.mList = list;
        return this;
    }

    public Map<Object, Object> getMap() {
        return mMap;
    }

    public MainThread setMap(Map<Object, Object> map) {
        this.mMap = map;
        return this;
    }

    public String getFunc() {
        return mFunc;
    }

    public MainThread setFunc(String mFunc) {
        this.mFunc = mFunc;
        return this;
    }

    /**
     * 转换为 JSON 字符串
     *
     * @return JSON 字符串
     */
    @Override
    public String toString() {
        String backStr = "";
        try {
            // fastjson builds the text from the public getters. A failure is logged and the empty
            // string is returned.
            backStr = JSON.toJSONString(this);
        } catch ( Exception e ) {
            Plog.e(e);
        }
        return backStr;
    }

    public void post(){
        // Keeps whatever run mode is set, which is TOP by default.
        EventBusManager.getInstance().post( this );
    }

    public void postTop(){
        // Each postX method overwrites the run mode before posting, so a mode set earlier with
        // setRunMode is lost.
        this.mRunMode = RunMode.TOP;
        EventBusManager.getInstance().post( this );
    }

    public void postBottom(){
        this.mRunMode = RunMode.BOTTOM;
        EventBusManager.getInstance().post( this );
    }

    public void postAll(){
        this.mRunMode = RunMode.ALL;
        EventBusManager.getInstance().post( this );
    }

    public void postClass( Object object ){
        // With no target, the problem is logged and nothing is posted.
        if( object == null ){
            Plog.i("发送 class 模式时 object 不能为空");
            return;
        }
        this.mRunMode = RunMode.CLASS;
        // Stores the target name so that receivers can match it in classEquals.
        this.mTagClass = EventBusUtil.getClassString(object);
        EventBusManager.getInstance().post( this );
    }

    public void postTag( String tag ){
        // The tag is stored in the tag-class field, so a later postClass or setTagClass on the
        // same object overwrites it.
        if( ProductUtil.isNull(tag) ){
            Plog.i("发送 tag 模式时 tag 不能为空");
            return;
        }
        this.mRunMode = RunMode.TAG;
        this.mTagClass = tag;
        EventBusManager.getInstance().post( this );
    }

    /**
     * 判断 类 和 mt 传递的 类是否相等
     *
     * @param var 需要判断的类
     *
     * @return 是否相等
     */
    public boolean classEquals( Object var ){
        if( var == null ) return false;
        // Naming var.getClass() gives the same string as naming var itself, because getClassString
        // handles Class arguments.
        String classStr = EventBusUtil.getClassString(var.getClass());
        if( ProductUtil.isNull( classStr ) || ProductUtil.isNull( mTagClass ) ){
            return false;
        }
        // Exact match, the generated subclass "cn.a.Main_", or nested-class match in either
        // direction: target "cn.a.Main" matches "cn.a.Main$1", and target "cn.a.Main$1" matches
        // class "cn.a.Main".
        if( classStr.equals(mTagClass) || classStr.equals(mTagClass + "_") || classStr.startsWith(mTagClass + "$") ){
            return true;
        }else if( mTagClass.startsWith(classStr + "$") ) {
            return true;
        }
        return false;
    }
}
