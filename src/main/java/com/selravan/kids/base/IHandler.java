package com.selravan.kids.base;

/**
 * The old package's name for {@link com.selravan.kids.baseNew.IHandler}.
 */
public interface IHandler extends com.selravan.kids.baseNew.IHandler {
}
