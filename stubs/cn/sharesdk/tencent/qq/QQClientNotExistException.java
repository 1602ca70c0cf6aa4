// Stand-in for ShareSDK: the error a QQ sign-in reports when no QQ client is installed (the
// stand-in always signs in, so it never reports it).
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
}
