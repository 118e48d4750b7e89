package com.yf.smart.weloopx.event;

/**
 * The server refused the stored access token.
 */
public class InvalidAccessTokenEvent {}
