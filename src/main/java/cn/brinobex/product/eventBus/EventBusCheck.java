/*
 * Holds one registered class name and the set of tag strings attached to it; the manager keeps one
 * per class, and tag-mode delivery asks whether that set contains the sent tag.
 */
package cn.brinobex.product.eventBus;

import cn.brinobex.product.util.ProductUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录注册的类
 */

public class EventBusCheck {

    // 注册类
    private String mMainStr = "";
    // tag标签
    private Set<String> mTags = new HashSet<>();

    public EventBusCheck(String mainStr){
        this.mMainStr = mainStr;
    }

    public String getMainStr() {
        return mMainStr;
    }

    public void setMainStr(String mainStr) {
        this.mMainStr = mainStr;
    }

    public Set<String> getTags() {
        return mTags;
    }

    public void setTags(Set<String> tags) {
        this.mTags = tags;
    }

    /**
     * 增加 tag 到当前标记
     *
     * @param tag
     * @return
     */
    public boolean addTag(String tag){
        // Tags that ProductUtil.isNull rejects are never stored, and the set is rebuilt here if
        // setTags left it null.
        if( ProductUtil.isNull( tag ) ) return false;
        if( mTags == null ){
            mTags = new HashSet<>();
        }
        // HashSet.add returns false on a duplicate, so adding "a" twice reports true and then
        // false.
        return mTags.add(tag);
    }

    /**
     * 删除对应的 tag
     *
     * @param tag
     * @return
     */
    public boolean removeTag(String tag){
        if( ProductUtil.isNull( tag ) ) return false;
        if( mTags != null && mTags.size() > 0 ) {
            return mTags.remove(tag);
        }
        return true;
    }

    /**
     * 剔除所有 tag
     */
    public void cleanTag(){
        if( mTags != null && mTags.size() > 0 ) {
            mTags.clear();
        }
    }
}
