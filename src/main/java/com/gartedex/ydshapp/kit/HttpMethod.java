/*
 * Chooses how HttpUtility.open sends the encoded parameters: in the query string or as a form
 * body.
 */
package com.gartedex.ydshapp.kit;

/**
 * HttpUtility 的请求方式
 */
public enum HttpMethod {
	Get, Post
}
