/*
 * Two URL hooks: one tests a URL, one returns a converted URL.
 */
package jp.telbevo.reader.util.web;

/**
 * WebViewのURL関連メソッドインターフェース
 */
public interface IWebViewURL {
	boolean webIfUrl(String url);
    String convertUrlBeforeLoad(String url);
}
