/*
 * RuntimeException subclass that only carries a message.
 */
package cn.brinobex.product.ui.badge;

/**
 * BadgeView 使用错误
 */
public class BadgeException extends RuntimeException {

    public BadgeException(String message) {
        super(message);
    }
}
