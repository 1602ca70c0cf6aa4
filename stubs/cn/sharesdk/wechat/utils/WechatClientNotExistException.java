// Stand-in for ShareSDK: the error a WeChat sign-in reports when no WeChat client is installed
// (the stand-in always signs in, so it never reports it).
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
