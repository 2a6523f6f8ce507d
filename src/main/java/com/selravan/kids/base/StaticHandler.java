package com.selravan.kids.base;

/**
 * The old package's name for {@link com.selravan.kids.baseNew.StaticHandler}.
 */
public class StaticHandler extends com.selravan.kids.baseNew.StaticHandler {
    public StaticHandler(IHandler handler) {
        super(handler);
    }
}
